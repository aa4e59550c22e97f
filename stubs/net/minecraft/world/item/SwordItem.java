// Stand-in for Minecraft's SwordItem: a melee weapon.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }
}
