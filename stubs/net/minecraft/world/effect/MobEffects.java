// Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses, registered under their ids.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Registers only seven of vanilla's effects, by string id alone, without the numeric ids vanilla
 * registers them under.
 */
public class MobEffects {
    public static final MobEffect f_19597_ = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 5926017)
            .addAttributeModifier(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 13458603) {
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        }

        @Override
        public boolean isDurationEffectTick(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }
    });
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 10044730));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 2039587));
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 4738376)
            .addAttributeModifier(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0D,
                    AttributeModifier.Operation.ADDITION));
    // Absorption grants 4 extra hearts' worth of absorption per level while it lasts.
    public static final MobEffect f_19617_ = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 2445989) {
        @Override
        public void addAttributeModifiers(LivingEntity entity, int amplifier) {
            entity.m_7911_(entity.m_6103_() + 4 * (amplifier + 1));
        }

        @Override
        public void removeAttributeModifiers(LivingEntity entity, int amplifier) {
            entity.m_7911_(entity.m_6103_() - 4 * (amplifier + 1));
        }
    });
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 9740385));

    private static MobEffect register(String id, MobEffect effect) {
        return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation("minecraft", id), effect);
    }
}
