/*
 * Lists the four difficulty levels in rising order, with a lower-case id used in saved data and
 * packets, a title-case display name, and a lenient parser.
 */
package io.github.galsario.soulrisecore.difficulty;

import java.util.Locale;

public enum DifficultyLevel {
    EASY,
    NORMAL,
    HIGH,
    EXTREME;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return switch (this) {
            case EASY -> "Easy";
            case NORMAL -> "Normal";
            case HIGH -> "High";
            case EXTREME -> "Extreme";
        };
    }

    /**
     * Trims and upper-cases the input before matching a constant, so " high " gives HIGH; null or
     * any unmatched text falls back to EASY instead of throwing.
     */
    public static DifficultyLevel parse(String value) {
        if (value == null) return EASY;
        try {
            return DifficultyLevel.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return EASY;
        }
    }
}
