/*
 * Keeps the latest HUD snapshot sent by the server and estimates server ticks from the client
 * world clock plus a stored offset.
 */
package io.github.galsario.soulrisecore.client.hud;

import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.network.ClassHudStatePacket;

import net.minecraft.client.Minecraft;

public final class ClientClassHudState {
    private static ClassHudSnapshot state = ClassHudSnapshot.EMPTY;
    private static long serverOffset;

    private ClientClassHudState() {
    }

    public static void accept(ClassHudStatePacket packet) {
        state = packet.state();
        // Server 5000 received at client 4990 gives an offset of 10, so client 5020 reads as 5030.
        serverOffset = packet.serverNow() - clientGameTime();
    }

    public static ClassHudSnapshot get() {
        return state;
    }

    public static long serverNow() {
        return clientGameTime() + serverOffset;
    }

    private static long clientGameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a world, client time is 0 and serverNow returns only the offset.
        return minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
    }
}
