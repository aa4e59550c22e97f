// Stand-in for Combat Roll's client roll key: asks the server to roll the player the way he looks.
package net.combatroll.client;

import net.combatroll.internals.ServerRollManager;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RollManager {
    private RollManager() {
    }

    public static boolean tryRoll(LocalPlayer player) {
        MinecraftServer server = MinecraftServer.current();
        ServerPlayer serverPlayer = server == null ? null : server.m_6846_().m_11259_(player.m_20148_());
        return serverPlayer != null && ServerRollManager.tryRoll(serverPlayer, serverPlayer.m_20154_());
    }
}
