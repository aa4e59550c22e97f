// Stand-in for Pufferfish's per-player category data: unlocked skills and points per source, kept per server.
package net.puffish.skillsmod.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerSkills {
    /**
     * Kept only in memory, lost when the server stops; the real mod saves it with the world.
     */
    private static final Map<MinecraftServer, Map<UUID, Map<ResourceLocation, PlayerSkills>>> DATA = new WeakHashMap<>();

    public final Set<String> unlocked = new LinkedHashSet<>();
    public final Map<ResourceLocation, Integer> points = new LinkedHashMap<>();

    public static synchronized PlayerSkills of(ServerPlayer player, ResourceLocation category) {
        return DATA.computeIfAbsent(player.f_8924_, s -> new HashMap<>())
                .computeIfAbsent(player.m_20148_(), u -> new HashMap<>())
                .computeIfAbsent(category, c -> new PlayerSkills());
    }
}
