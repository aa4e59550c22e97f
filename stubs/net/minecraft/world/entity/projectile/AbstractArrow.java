// Stand-in for Minecraft's AbstractArrow: a projectile with base damage, slowed by drag and gravity; its hit deals speed x base damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0D;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public void m_36781_(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20256_(m_20184_().m_82490_(0.99D).add(0.0D, -0.05D, 0.0D));
    }

    // Vanilla's critical-arrow random bonus is left out so runs repeat.
    @Override
    protected void onHitEntity(Entity target) {
        int damage = (int) Math.ceil(Math.max(0.0D, m_20184_().length() * baseDamage));
        Entity owner = m_19749_();
        if (target.m_6469_(m_9236_().damageSources().arrow(this, owner == null ? this : owner), damage)) {
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1D));
        }
    }
}
