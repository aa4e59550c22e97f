// Stand-in for Minecraft's ServerPlayer: a player on the server; chat goes to standard output, no network connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public int m_8088_() {
        return f_8924_.m_129944_(m_36316_());
    }

    // sendSystemMessage: a chat line for this player.
    @Override
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }
}
