// Stand-in for Iron's Spells' SpellCooldownAddedEvent: Pre (may change or cancel the cooldown) and Post, around adding a cooldown.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class SpellCooldownAddedEvent extends PlayerEvent {
    private final AbstractSpell spell;
    protected int effectiveCooldown;

    public SpellCooldownAddedEvent(AbstractSpell spell, Player player, int effectiveCooldown) {
        super(player);
        this.spell = spell;
        this.effectiveCooldown = effectiveCooldown;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    @Cancelable
    public static class Pre extends SpellCooldownAddedEvent {
        public Pre(AbstractSpell spell, Player player, int effectiveCooldown) {
            super(spell, player, effectiveCooldown);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }

    public static class Post extends SpellCooldownAddedEvent {
        public Post(AbstractSpell spell, Player player, int effectiveCooldown) {
            super(spell, player, effectiveCooldown);
        }
    }
}
