// Stand-in for Minecraft's DiggerItem: a tool (axe, pickaxe), which also hits harder than a bare hand.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(float attackDamage, float attackSpeed, Properties properties) {
        super(attackDamage, attackSpeed, properties);
    }
}
