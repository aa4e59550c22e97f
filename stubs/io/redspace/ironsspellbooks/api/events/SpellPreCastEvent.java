// Stand-in for Iron's Spells' SpellPreCastEvent: posted before a player's cast starts; cancelling stops the cast.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class SpellPreCastEvent extends PlayerEvent {
    private final String spellId;
    private final int spellLevel;

    public SpellPreCastEvent(Player player, String spellId, int spellLevel) {
        super(player);
        this.spellId = spellId;
        this.spellLevel = spellLevel;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }
}
