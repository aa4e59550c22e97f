// Stand-in for Iron's Spells' SpellHealEvent: posted when a caster's spell heals a target, before the heal.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class SpellHealEvent extends LivingEvent {
    private final LivingEntity targetEntity;
    private final float healAmount;

    public SpellHealEvent(LivingEntity castingEntity, LivingEntity targetEntity, float healAmount) {
        super(castingEntity);
        this.targetEntity = targetEntity;
        this.healAmount = healAmount;
    }

    public LivingEntity getTargetEntity() {
        return targetEntity;
    }

    public float getHealAmount() {
        return healAmount;
    }
}
