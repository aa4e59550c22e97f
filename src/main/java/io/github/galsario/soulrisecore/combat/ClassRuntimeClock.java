package io.github.galsario.soulrisecore.combat;

import net.minecraft.server.level.ServerPlayer;

/** Combat time measured in game ticks of the player's level (20 ticks per second). */
public final class ClassRuntimeClock {
    public static final int VERSION = 1;

    private ClassRuntimeClock() {
    }

    public static long now(ServerPlayer player) {
        return player.m_284548_().m_46467_();
    }

    /**
     * Rounds to the nearest tick: 0.5 s gives 10 ticks, and 0.03 s (0.6 ticks) rounds to 1.
     */
    public static long ticks(double seconds) {
        return Math.round(seconds * 20.0D);
    }

    /**
     * For example, 15 ticks gives 0.75 seconds.
     */
    public static double seconds(long ticks) {
        return ticks / 20.0D;
    }
}
