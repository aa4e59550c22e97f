// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    /** SWEEP_ATTACK */
    public static final SimpleParticleType f_123766_ = register("sweep_attack");

    private static SimpleParticleType register(String name) {
        return Registry.m_122965_(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation(name), new SimpleParticleType(true));
    }
}
