// Stand-in for Minecraft's AbstractArrow: a projectile with base damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36781_(double baseDamage) {
        this.baseDamage = baseDamage;
    }
}
