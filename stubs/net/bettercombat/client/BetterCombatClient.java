// Stand-in for Better Combat's client swing: publishes ATTACK_HIT, hands the combo step to the server, advances the combo.
package net.bettercombat.client;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class BetterCombatClient {
    // As in Better Combat, the client's combo lives with the client and resets after three attack cooldowns idle.
    private static LocalPlayer comboPlayer;
    private static int comboCount;
    private static long lastAttackTime;

    private BetterCombatClient() {
    }

    // Called by the client for each attack; returns the attack hand (null for a vanilla punch).
    public static synchronized AttackHand performAttack(LocalPlayer player, List<Entity> targets, Entity cursorTarget) {
        long now = player.m_9236_().m_46467_();
        if (player != comboPlayer || now - lastAttackTime > 3 * PlayerAttackHelper.getAttackCooldownTicksCapped(player)) {
            comboCount = 0;
        }
        comboPlayer = player;
        lastAttackTime = now;
        int combo = comboCount;
        AttackHand hand = PlayerAttackHelper.getCurrentAttack(player, combo);
        if (hand == null) return null;
        BetterCombatClientEvents.ATTACK_HIT.invoke(listener -> listener.onPlayerAttackStart(player, hand, targets, cursorTarget));
        MinecraftServer server = MinecraftServer.current();
        ServerPlayer serverPlayer = server == null ? null : server.m_6846_().m_11259_(player.m_20148_());
        if (serverPlayer instanceof PlayerAttackProperties properties) properties.setComboCount(combo);
        comboCount = combo + 1;
        return hand;
    }
}
