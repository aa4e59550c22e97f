// Stand-in for Minecraft's Projectile: an entity shot by an owner, flying along its motion (no physics here).
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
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
}
