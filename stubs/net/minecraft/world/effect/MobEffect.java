// Stand-in for Minecraft's MobEffect: a status effect with its category and the attribute modifiers it applies.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    /**
     * The color argument is dropped, unlike Minecraft's MobEffect, which keeps it for its
     * getColor.
     */
    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect modifier", amount, operation));
        return this;
    }

    // Called every tick the effect is active for which isDurationEffectTick says so.
    public void applyEffectTick(LivingEntity entity, int amplifier) {
    }

    public boolean isDurationEffectTick(int duration, int amplifier) {
        return false;
    }

    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(entry.getKey());
            if (instance == null) continue;
            AttributeModifier base = entry.getValue();
            instance.m_22120_(base.getId());
            instance.m_22125_(new AttributeModifier(base.getId(), base.getName(),
                    base.m_22218_() * (amplifier + 1), base.m_22217_()));
        }
    }

    public void removeAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = entity.m_21051_(entry.getKey());
            if (instance != null) instance.m_22120_(entry.getValue().getId());
        }
    }
}
