// Stand-in for Minecraft's MinecraftServer: one overworld, the player list, commands and the tick loop (no network).
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.bettercombat.logic.PlayerAttackProperties;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    public static final long DEFAULT_SEED = 1234567890L;
    private static final Logger LOGGER = LogUtils.getLogger();
    private static MinecraftServer current;

    private final long seed;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private Commands commands;
    private String ownerName;

    public MinecraftServer(long seed) {
        this.seed = seed;
    }

    public MinecraftServer() {
        this(DEFAULT_SEED);
    }

    // The running server (null before start and after stop).
    public static MinecraftServer current() {
        return current;
    }

    // Start: the overworld exists and this becomes the current server. Fires nothing; the host posts its events.
    public void start() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        current = this;
    }

    // Builds a player in the overworld (offline-mode UUID from the name), not yet joined; the first one made owns
    // the world (permission level 4).
    public ServerPlayer createPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (ownerName == null) ownerName = name;
        return new MixedServerPlayer(this, m_129783_(), new GameProfile(id, name));
    }

    // A player joins: PlayerList.placeNewPlayer adds it to the list and level and fires PlayerLoggedInEvent.
    public ServerPlayer login(String name) {
        ServerPlayer player = createPlayer(name);
        playerList.placeNewPlayer(player);
        return player;
    }

    public void logout(ServerPlayer player) {
        playerList.m_11286_(player);
    }

    // One server tick: ServerTickEvent START, every level ticks (game time, entities, players), ServerTickEvent END.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : m_129785_()) level.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    // Stop: remaining players log out, then ServerStoppingEvent; the server is no longer current.
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) logout(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        if (current == this) current = null;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public long getSeed() {
        return seed;
    }

    public boolean m_7779_(GameProfile profile) {
        return profile.getName().equals(ownerName);
    }

    // getProfilePermissions: the owner may use every command (level 4), others none.
    public int m_129944_(GameProfile profile) {
        return m_7779_(profile) ? 4 : 0;
    }

    @Override
    public void m_213846_(Component message) {
        LOGGER.info(message.getString());
    }

    // Better Combat mixes PlayerAttackProperties into players at runtime. Javac must not see it on Player itself
    // (the mod's `player instanceof PlayerAttackProperties p` patterns would not compile), so players are made here.
    private static final class MixedServerPlayer extends ServerPlayer implements PlayerAttackProperties {
        MixedServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
            super(server, level, profile);
        }

        @Override
        public String toString() {
            return super.toString().replaceFirst("^MixedServerPlayer", "ServerPlayer");
        }
    }
}
