// Stand-in for Minecraft's OwnableEntity: an entity (e.g. a tamed animal) owned by a player.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.EntityGetter;

public interface OwnableEntity {
    UUID m_21805_();

    EntityGetter m_9236_();

    default LivingEntity m_269323_() {
        UUID owner = m_21805_();
        return owner == null ? null : m_9236_().m_46003_(owner);
    }
}
