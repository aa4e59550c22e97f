// Stand-in for Iron's Spells' SpellOnCastEvent: posted when a spell goes off; handlers may change its mana cost.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellOnCastEvent extends PlayerEvent {
    private final String spellId;
    private int manaCost;

    public SpellOnCastEvent(Player player, String spellId, int spellLevel, int manaCost) {
        super(player);
        this.spellId = spellId;
        this.manaCost = manaCost;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getManaCost() {
        return manaCost;
    }

    public void setManaCost(int manaCost) {
        this.manaCost = manaCost;
    }
}
