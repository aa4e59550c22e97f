// Stand-in for Minecraft's EnchantmentHelper: melee damage bonus from a stack's Enchantments NBT list.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    // getDamageBonus: Sharpness for anything, Smite against undead, Bane of Arthropods against arthropods.
    public static float m_44833_(ItemStack stack, MobType target) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0.0F;
        float bonus = 0.0F;
        ListTag enchantments = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < enchantments.size(); i++) {
            CompoundTag enchantment = enchantments.m_128728_(i);
            int level = enchantment.m_128451_("lvl");
            switch (enchantment.m_128461_("id")) {
                case "minecraft:sharpness" -> bonus += level > 0 ? 1.0F + Math.max(0, level - 1) * 0.5F : 0.0F;
                case "minecraft:smite" -> bonus += target == MobType.f_21641_ ? level * 2.5F : 0.0F;
                case "minecraft:bane_of_arthropods" -> bonus += target == MobType.f_21642_ ? level * 2.5F : 0.0F;
                default -> { }
            }
        }
        return bonus;
    }
}
