// Stand-in for Minecraft's Mob: a living entity with a target it can attack (no AI here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    // setTarget: Forge's LivingChangeTargetEvent may veto the new target.
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    public LivingEntity m_5448_() {
        return target;
    }
}
