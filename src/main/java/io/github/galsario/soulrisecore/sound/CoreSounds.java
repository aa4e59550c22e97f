/*
 * Registers the parry_success sound event under the soulrise_core namespace through a deferred
 * register, which takes effect only once register has attached it to the mod event bus.
 */
package io.github.galsario.soulrisecore.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CoreSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "soulrise_core");

    /**
     * The supplier runs only when the deferred register fires, and the resulting event is read
     * through PARRY_SUCCESS afterwards.
     */
    public static final RegistryObject<SoundEvent> PARRY_SUCCESS = SOUND_EVENTS.register(
        "parry_success",
        () -> SoundEvent.m_262824_(new ResourceLocation("soulrise_core", "parry_success"))
    );

    private CoreSounds() {
    }

    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }
}
