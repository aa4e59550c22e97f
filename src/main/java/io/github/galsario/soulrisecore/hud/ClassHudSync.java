/*
 * Remembers the last snapshot for each player UUID and sends a ClassHudStatePacket, stamped with
 * m_46467_ of the player's level, only when a new snapshot differs by value.
 */
package io.github.galsario.soulrisecore.hud;

import io.github.galsario.soulrisecore.network.ClassHudStatePacket;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class ClassHudSync {
    private static final Map<UUID,ClassHudSnapshot> LAST_SENT=new ConcurrentHashMap<>();

    private ClassHudSync(){}

    public static void sync(ServerPlayer player,ClassHudSnapshot snapshot){
        // The map is updated even when nothing is sent. On a first sync, put returns null, which
        // no snapshot equals, so the first snapshot is always sent.
        ClassHudSnapshot previous=LAST_SENT.put(player.m_20148_(),snapshot);
        if(!snapshot.equals(previous))
            CoreNetwork.sendToPlayer(player,new ClassHudStatePacket(player.m_284548_().m_46467_(),snapshot));
    }
    public static void remove(ServerPlayer player){LAST_SENT.remove(player.m_20148_());}
    public static void clear(){LAST_SENT.clear();}
}
