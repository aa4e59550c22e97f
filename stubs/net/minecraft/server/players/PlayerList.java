// Stand-in for Minecraft's PlayerList: the players on the server; joining and leaving fire Forge's login/logout events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    // placeNewPlayer without a connection: joins the list and the player's level, then PlayerLoggedInEvent.
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // respawn: the old player leaves the list and level; a new one for the same profile gets Forge's persisted data
    // (restoreFrom, then Clone) and the old one's tags, joins the level and list, then PlayerRespawnEvent.
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerPlayer player = server.createPlayer(old.m_36316_().getName());
        CompoundTag data = old.getPersistentData();
        if (data.m_128441_("PlayerPersisted")) player.getPersistentData().m_128365_("PlayerPersisted", data.get("PlayerPersisted"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        for (String tag : old.m_19880_()) player.m_20049_(tag);
        player.m_284548_().m_7967_(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    // remove: PlayerLoggedOutEvent, then the player leaves its level and the list.
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }
}
