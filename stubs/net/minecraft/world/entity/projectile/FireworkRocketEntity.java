// Stand-in for Minecraft's FireworkRocketEntity: a firework rocket flying straight when shot (crossbow ammunition); it explodes on a hit or when its flight ends, hurting what is near when its item has explosions.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.f_41583_;
    private int life;
    private int lifetime = 15;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    // Vanilla's (level, stack, shooter, x, y, z, shotAtAngle) rocket; its random extra flight time is left out.
    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z) {
        this(EntityType.FIREWORK_ROCKET, level);
        this.stack = stack.m_41777_();
        m_5602_(shooter);
        m_6034_(x, y, z);
        lifetime = 10 * (1 + fireworks().m_128451_("Flight")) + 5;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_() && ++life > lifetime) explode();
    }

    @Override
    protected void onHitEntity(Entity target) {
        explode();
    }

    private CompoundTag fireworks() {
        return stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_128469_("Fireworks");
    }

    private void explode() {
        int explosions = fireworks().m_128437_("Explosions", 10).size();
        if (explosions > 0) {
            float damage = 5.0F + explosions * 2;
            for (LivingEntity near : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(5.0D), e -> e.m_20270_(this) <= 5.0F)) {
                near.m_6469_(m_9236_().damageSources().source(DamageTypes.FIREWORKS, this, m_19749_()),
                        damage * (float) Math.sqrt((5.0F - near.m_20270_(this)) / 5.0F));
            }
        }
        m_146870_();
    }
}
