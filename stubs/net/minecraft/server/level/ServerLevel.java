// Stand-in for Minecraft's ServerLevel: the server's level with its seed, chunk source, structures and saved data.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private ServerChunkCache chunkSource;
    private StructureManager structureManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.m_206579_());
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_7328_() {
        return server.getSeed();
    }

    public ServerChunkCache m_7726_() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this);
        return chunkSource;
    }

    public StructureManager m_215010_() {
        if (structureManager == null) structureManager = new StructureManager(this);
        return structureManager;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public Iterable<Entity> m_8583_() {
        return entities();
    }

    public Entity m_8791_(UUID id) {
        return getEntity(id);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // Scans all entities into a new list per call; Minecraft returns its own tracked player
        // list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    // Particles are only seen by clients; the stand-in has none to send them to.
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double xDist, double yDist, double zDist, double speed) {
        // Always 0; Minecraft returns how many players were sent the particles.
        return 0;
    }

    // Stand-in spawn (summons, natural spawns): the entity appears at x, y, z; a mob first gets Forge's FinalizeSpawn.
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z, MobSpawnType reason) {
        T entity = type.m_20615_(this);
        if (entity == null) return null;
        entity.m_6034_(x, y, z);
        if (entity instanceof Mob mob) {
            // Null difficulty and spawn data; the event's result is ignored and the mob's
            // finalizeSpawn never runs.
            MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, this, x, y, z, null, reason, null, null, null));
        }
        return m_7967_(entity) ? entity : null;
    }

    // tick: game time moves on and every entity (players included) ticks.
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored.
        tick();
    }
}
