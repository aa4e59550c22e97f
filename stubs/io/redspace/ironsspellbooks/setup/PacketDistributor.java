// Stand-in for Iron's Spells' packet sending: delivers a server-to-client packet to that player's client (in-process).
package io.redspace.ironsspellbooks.setup;

import io.redspace.ironsspellbooks.network.SyncManaPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    // Only the client's own player has a client; packets to other players go nowhere.
    public static void sendToPlayer(ServerPlayer player, SyncManaPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer client = minecraft == null ? null : minecraft.f_91074_;
        if (client != null && client.m_20148_().equals(player.m_20148_())) packet.handle(client);
    }
}
