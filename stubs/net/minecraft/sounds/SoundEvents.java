// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** PLAYER_ATTACK_SWEEP */
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return Registry.m_122965_(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.m_262824_(id));
    }
}
