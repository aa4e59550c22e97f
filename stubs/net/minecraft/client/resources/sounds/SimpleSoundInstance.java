// Stand-in for Minecraft's SimpleSoundInstance: a sound event played once at a position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this.location = sound.getLocation();
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
