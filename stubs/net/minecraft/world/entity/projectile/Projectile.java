// Stand-in for Minecraft's Projectile: an entity shot by an owner, flying along its motion and hitting the first living entity on its way.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        return ownerUUID == null ? null : m_9236_().getEntity(ownerUUID);
    }

    // shoot: motion along (x, y, z) at the given speed (vanilla adds random spread; none here).
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity));
    }

    // shootFromRotation: shoot where the shooter looks.
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        Vec3 look = shooter.m_20154_();
        m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, velocity, inaccuracy);
    }

    // tick: one step along the motion; a living entity (not the owner) crossed on the way is hit (no blocks here).
    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        Entity hit = null;
        double nearest = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_6249_(this, new AABB(from, to).m_82400_(1.0D),
                entity -> entity instanceof LivingEntity && entity.m_6084_() && entity != m_19749_())) {
            Optional<Vec3> at = entity.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (at.isPresent() && at.get().distanceToSqr(from) < nearest) {
                nearest = at.get().distanceToSqr(from);
                hit = entity;
            }
        }
        if (hit != null) onHitEntity(hit);
        if (m_213877_()) return;
        m_146884_(from.m_82549_(m_20184_()));
        if (m_20186_() < -128.0D) m_146870_(); // below the world
    }

    protected void onHitEntity(Entity target) {
    }
}
