/*
 * Holds the client side of class-selection replies. accept applies a ClassSelectionStatePacket by
 * keeping its message for 3 seconds and then either closing an open ClassSelectionScreen or
 * opening one. visibleMessage lets the screen read the message while it lasts.
 */
package io.github.galsario.soulrisecore.client.classchoice;

import io.github.galsario.soulrisecore.network.ClassSelectionStatePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientClassSelectionState {
    private static String message = "";
    private static long messageUntil;

    private ClientClassSelectionState() {
    }

    public static void accept(ClassSelectionStatePacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A blank message leaves the previous message and its deadline untouched.
        if (!packet.message().isBlank()) {
            message = packet.message();
            messageUntil = System.currentTimeMillis() + 3000L;
        }
        // close is checked first and returns, so an open flag in the same packet is ignored.
        if (packet.close()) {
            if (minecraft.f_91080_ instanceof ClassSelectionScreen) {
                minecraft.m_91152_(null);
            }
            if (minecraft.f_91074_ != null && !packet.message().isBlank()) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("[SoulRise] " + packet.message()), false);
            }
            return;
        }
        // The instanceof check keeps a repeated open request from replacing a screen that is
        // already showing.
        if (packet.open() && !(minecraft.f_91080_ instanceof ClassSelectionScreen)) {
            minecraft.m_91152_(new ClassSelectionScreen());
        }
    }

    public static String visibleMessage() {
        return System.currentTimeMillis() < messageUntil ? message : "";
    }
}
