// Stand-in for Minecraft's SoundManager: playing a sound prints its id and keeps it in the list of played sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        System.out.println("[Sound] " + sound.getLocation());
    }

    public List<SoundInstance> played() {
        return played;
    }
}
