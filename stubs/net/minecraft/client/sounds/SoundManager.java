// Stand-in for Minecraft's SoundManager: a played event resolves through the classpath's assets/<ns>/sounds.json and the sound files they name; it prints its id, or the client's unknown-sound warning.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.MiniJson;

public class SoundManager {
    private final Map<ResourceLocation, Boolean> playable = new HashMap<>(); // looked up once, as the client loads sounds.json once

    public void play(SoundInstance sound) {
        ResourceLocation id = sound.getLocation();
        System.out.println(playable.computeIfAbsent(id, SoundManager::defined) ? "[Sound] " + id : "Unable to play unknown soundEvent: " + id);
    }

    // An event is playable when a sounds.json of its namespace defines it and every sound file it names exists.
    private static boolean defined(ResourceLocation id) {
        ClassLoader loader = SoundManager.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("assets/" + id.getNamespace() + "/sounds.json"))) {
                try (InputStream in = url.openStream()) {
                    if (!(MiniJson.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get(id.m_135815_()) instanceof Map<?, ?> event)
                            || !(event.get("sounds") instanceof List<?> sounds)) continue;
                    return !sounds.isEmpty() && sounds.stream().allMatch(entry -> {
                        ResourceLocation file = new ResourceLocation(String.valueOf(entry instanceof Map<?, ?> m ? m.get("name") : entry));
                        return loader.getResource("assets/" + file.getNamespace() + "/sounds/" + file.m_135815_() + ".ogg") != null;
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return false;
    }
}
