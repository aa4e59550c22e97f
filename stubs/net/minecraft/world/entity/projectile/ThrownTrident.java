// Stand-in for Minecraft's ThrownTrident: a thrown trident (8 base damage).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        m_36781_(8.0D);
    }
}
