// Stand-in for Minecraft's TieredItem: a weapon or tool adding attack damage and speed in the main hand.
package net.minecraft.world.item;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class TieredItem extends Item {
    private final float attackDamage;
    private final float attackSpeed;

    // attackDamage is added to the holder's base attack damage (iron sword: 5), attackSpeed to its attack speed.
    public TieredItem(float attackDamage, float attackSpeed, Properties properties) {
        super(properties.m_41487_(1));
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> modifiers = ArrayListMultimap.create();
        if (slot == EquipmentSlot.MAINHAND) {
            modifiers.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", attackDamage,
                    AttributeModifier.Operation.ADDITION));
            modifiers.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", attackSpeed,
                    AttributeModifier.Operation.ADDITION));
        }
        return modifiers;
    }
}
