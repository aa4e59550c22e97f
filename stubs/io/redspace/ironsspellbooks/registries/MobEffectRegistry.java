// Stand-in for Iron's Spells' MobEffectRegistry: its true invisibility effect, in the mob effect registry.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.effect.TrueInvisibilityEffect;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectRegistry {
    public static final MobEffect TRUE_INVISIBILITY = Registry.m_122965_(BuiltInRegistries.f_256974_,
            new ResourceLocation("irons_spellbooks", "true_invisibility"), new TrueInvisibilityEffect());

    public static void register() {
    }
}
