// Stand-in for Minecraft's Level: one dimension holding entities, with game time and no blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps entities in an insertion-ordered map by UUID and answers lookups and box queries by
 * scanning all of them. Unlike Minecraft's Level, it has no blocks or chunks, gives no server, and
 * has a fixed spawn point and silent sounds.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private DamageSources damageSources;

    public Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
    }

    // For a client-side level: shares the running server's registries when there is one.
    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this(dimension, clientSide, MinecraftServer.current() != null
                ? MinecraftServer.current().m_206579_() : new RegistryAccess());
    }

    public long m_46467_() {
        return gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    // Where players appear (the stand-in world has no terrain to search).
    public BlockPos m_220360_() {
        // Fixed spawn point, unlike Minecraft, which reads it from the level's saved data.
        return new BlockPos(0, 64, 0);
    }

    public float m_220361_() {
        // Always 0 here, whereas Minecraft returns the saved spawn angle.
        return 0.0F;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    // Adds an entity unless an EntityJoinLevelEvent handler cancels it.
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    // Called by Entity when it is removed.
    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities.values()) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public Iterable<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && entity.m_20191_().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // One tick: game time moves on, then every entity still in the level ticks.
    public void tick() {
        gameTime++;
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
    }

    /**
     * Both sound methods are empty here, whereas in Minecraft they play or broadcast the sound.
     */
    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
    }
}
