// Stand-in for Better Combat's client events: ATTACK_HIT, published after each client swing with what it hit.
package net.bettercombat.api.client;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.event.Publisher;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

public final class BetterCombatClientEvents {
    public static final Publisher<PlayerAttackHit> ATTACK_HIT = new Publisher<>();

    private BetterCombatClientEvents() {
    }

    public interface PlayerAttackHit {
        void onPlayerAttackStart(LocalPlayer player, AttackHand attackHand, List<Entity> targets, Entity cursorTarget);
    }
}
