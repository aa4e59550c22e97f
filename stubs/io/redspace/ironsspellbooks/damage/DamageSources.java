// Stand-in for Iron's Spells' DamageSources: spell damage posts SpellDamageEvent, then hurts the target less its spell resist.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.MinecraftForge;

public final class DamageSources {
    private DamageSources() {
    }

    public static boolean applyDamage(LivingEntity target, float amount, SpellDamageSource source) {
        SpellDamageEvent event = new SpellDamageEvent(target, amount, source);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        AttributeInstance resist = target.m_21051_(AttributeRegistry.SPELL_RESIST.get());
        double factor = resist == null ? 1.0 : 2.0 - AttributeRegistry.softCap(resist.m_22135_());
        return target.m_6469_(source, (float) (event.getAmount() * factor));
    }
}
