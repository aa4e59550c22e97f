// Stand-in for KubeJS's WithPersistentData: one persistent CompoundTag per entity (by UUID) for the server's life.
package dev.latvian.mods.kubejs.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public interface WithPersistentData {
    default CompoundTag kjs$getPersistentData() {
        Entity entity = (Entity) this;
        return PersistentDataStore.get(entity.m_20194_(), entity.m_20148_());
    }
}

final class PersistentDataStore {
    private static final Map<MinecraftServer, Map<UUID, CompoundTag>> DATA = new WeakHashMap<>();

    private PersistentDataStore() {
    }

    /**
     * Tags live only in this in-memory map, keyed by server and UUID, unlike KubeJS, which writes
     * an entity's persistent data into the entity's saved NBT.
     */
    static synchronized CompoundTag get(MinecraftServer server, UUID id) {
        return DATA.computeIfAbsent(server, s -> new HashMap<>()).computeIfAbsent(id, u -> new CompoundTag());
    }
}
