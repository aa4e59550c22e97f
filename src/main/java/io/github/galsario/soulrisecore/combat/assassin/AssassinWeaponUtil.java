/*
 * Decides whether an item stack can be used to parry.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import io.github.galsario.soulrisecore.combat.swordsman.SwordAttackUtil;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public final class AssassinWeaponUtil {
	private AssassinWeaponUtil() {}

	public static boolean isParryWeapon(ItemStack stack) {
		// True for anything SwordAttackUtil.isSword accepts, or, when m_41619_ is false, for a
		// stack with any main-hand f_22281_ modifier whose m_22218_ is positive.
		return SwordAttackUtil.isSword(stack) || !stack.m_41619_() && stack.m_41638_(EquipmentSlot.MAINHAND)
				.get(Attributes.f_22281_).stream().anyMatch(modifier -> modifier.m_22218_() > 0.0D);
	}
}
