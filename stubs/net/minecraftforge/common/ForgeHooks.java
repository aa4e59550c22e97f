// Stand-in for Forge's ForgeHooks: helpers that post Forge events from game code.
package net.minecraftforge.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    // Posts the knockback event; the caller applies the event's strength and ratios unless it was cancelled.
    public static LivingKnockBackEvent onLivingKnockBack(LivingEntity target, float strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(target, strength, ratioX, ratioZ);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
