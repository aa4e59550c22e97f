// Stand-in for Better Combat's AttackHand: which hand and item a combo step attacks with.
package net.bettercombat.api;

import net.minecraft.world.item.ItemStack;

public record AttackHand(int comboCount, boolean isOffHand, ItemStack itemStack) {
}
