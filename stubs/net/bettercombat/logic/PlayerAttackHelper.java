// Stand-in for Better Combat's PlayerAttackHelper: the attack of a combo step and the attack cooldown.
package net.bettercombat.logic;

import net.bettercombat.api.AttackHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PlayerAttackHelper {
    private PlayerAttackHelper() {
    }

    // Main-hand weapon attacks; an empty hand is a vanilla punch (no Better Combat attack).
    public static AttackHand getCurrentAttack(Player player, int comboCount) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) return null;
        return new AttackHand(comboCount, false, stack);
    }

    public static float getAttackCooldownTicksCapped(Player player) {
        double speed = player.m_21133_(Attributes.f_22283_);
        return (float) Math.max(2.0, 20.0 / Math.max(0.01, speed));
    }
}
