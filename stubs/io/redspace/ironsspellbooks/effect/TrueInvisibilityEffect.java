// Stand-in for Iron's Spells' TrueInvisibilityEffect: mobs drop its bearer as target and cannot take him anew; attacking ends it.
package io.redspace.ironsspellbooks.effect;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_spellbooks")
public class TrueInvisibilityEffect extends MobEffect {
    public TrueInvisibilityEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x55456f);
    }

    @Override
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        super.addAttributeModifiers(entity, amplifier);
        entity.m_9236_().m_6443_(Mob.class, entity.m_20191_().m_82400_(40.0), mob -> mob.m_5448_() == entity)
                .forEach(mob -> mob.m_6710_(null));
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewTarget();
        if (target != null && target.m_21023_(MobEffectRegistry.TRUE_INVISIBILITY)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) attacker.m_21195_(MobEffectRegistry.TRUE_INVISIBILITY);
    }
}
