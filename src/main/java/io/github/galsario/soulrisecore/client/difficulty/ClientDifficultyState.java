/*
 * Keeps the client's copy of the difficulty state that the server sends in difficulty state
 * packets, in static fields shared by the selection screen and the pause menu hook. `accept`
 * overwrites the current level, the two flags and each level's enemy health and damage
 * percentages. It then either closes the selection screen, opens it, or posts the message to chat.
 * The message is also kept for three seconds so that `visibleMessage` can show it inside the
 * screen.
 */
package io.github.galsario.soulrisecore.client.difficulty;

import io.github.galsario.soulrisecore.difficulty.DifficultyLevel;
import io.github.galsario.soulrisecore.network.DifficultyStatePacket;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientDifficultyState {
    /**
     * Each level starts at 100/100 so that cards have numbers to draw before the first packet
     * arrives.
     */
    private static final Map<DifficultyLevel, Values> VALUES = new EnumMap<>(DifficultyLevel.class);
    private static DifficultyLevel current = DifficultyLevel.EASY;
    private static boolean selected;
    private static boolean canManage;
    private static String message = "";
    private static long messageUntil;

    static {
        for (DifficultyLevel level : DifficultyLevel.values()) VALUES.put(level, new Values(100, 100));
    }

    private ClientDifficultyState() {
    }

    public static void accept(DifficultyStatePacket packet) {
        current = DifficultyLevel.parse(packet.currentLevel());
        selected = packet.selected();
        canManage = packet.canManage();
        VALUES.put(DifficultyLevel.EASY, new Values(packet.easyHealth(), packet.easyDamage()));
        VALUES.put(DifficultyLevel.NORMAL, new Values(packet.normalHealth(), packet.normalDamage()));
        VALUES.put(DifficultyLevel.HIGH, new Values(packet.highHealth(), packet.highDamage()));
        VALUES.put(DifficultyLevel.EXTREME, new Values(packet.extremeHealth(), packet.extremeDamage()));
        Minecraft minecraft = Minecraft.m_91087_();
        // A blank message leaves the stored message and its expiry untouched, so a packet without
        // text does not cut short a message that is still showing.
        if (!packet.message().isBlank()) {
            message = packet.message();
            // For example, a packet that arrives at time t shows its message until t + 3000 ms.
            messageUntil = System.currentTimeMillis() + 3000L;
        }
        // Close takes priority over open. When closing, the message goes to chat because the
        // screen that would show it is being removed.
        if (packet.close()) {
            if (minecraft.f_91080_ instanceof DifficultySelectionScreen) minecraft.m_91152_(null);
            if (minecraft.f_91074_ != null && !packet.message().isBlank())
                minecraft.f_91074_.m_5661_(Component.m_237113_("[SoulRise] " + packet.message()), false);
        } else if (packet.open() && !(minecraft.f_91080_ instanceof DifficultySelectionScreen)) {
            minecraft.m_91152_(new DifficultySelectionScreen(packet.required()));
        } else if (!packet.message().isBlank() && minecraft.f_91074_ != null && !(minecraft.f_91080_ instanceof DifficultySelectionScreen)) {
            minecraft.f_91074_.m_5661_(Component.m_237113_("[SoulRise] " + packet.message()), false);
        }
    }

    public static DifficultyLevel current() {
        return current;
    }

    public static boolean selected() {
        return selected;
    }

    public static boolean canManage() {
        return canManage;
    }

    public static Values values(DifficultyLevel level) {
        // The fallback only matters for a level that is missing from the map, which the static
        // block and `accept` never leave.
        return VALUES.getOrDefault(level, new Values(100, 100));
    }

    public static String visibleMessage() {
        // Returns the empty string once the three-second window has passed, so callers can test it
        // with `isBlank`.
        return System.currentTimeMillis() < messageUntil ? message : "";
    }

    public record Values(int health, int damage) {
    }
}
