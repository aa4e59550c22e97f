/*
 * Builds a Forge config spec holding a health percentage and a damage percentage for each of the
 * four difficulty levels, each limited to 1–1000, and exposes them as raw percentages or as
 * multipliers. The static initializer builds the spec once, so SPEC and all eight values exist
 * before any accessor runs. The getters read the live config value through a switch over the
 * level. The setters pick the matching handle through healthValue or damageValue, write it, and
 * save the spec immediately.
 */
package io.github.galsario.soulrisecore.difficulty;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DifficultyConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * One handle per level and stat, each bound to a key inside its level's section, e.g.
     * healthPercent under the "normal" section.
     */
    private static final ForgeConfigSpec.IntValue EASY_HEALTH;
    private static final ForgeConfigSpec.IntValue EASY_DAMAGE;
    private static final ForgeConfigSpec.IntValue NORMAL_HEALTH;
    private static final ForgeConfigSpec.IntValue NORMAL_DAMAGE;
    private static final ForgeConfigSpec.IntValue HIGH_HEALTH;
    private static final ForgeConfigSpec.IntValue HIGH_DAMAGE;
    private static final ForgeConfigSpec.IntValue EXTREME_HEALTH;
    private static final ForgeConfigSpec.IntValue EXTREME_DAMAGE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.comment(
                "SoulRise enemy-side difficulty scaling.",
                "Values are percentages of the native enemy baseline and may be tuned without changing Java code.",
                "Health scales hostile MAX_HEALTH. Damage scales final hostile damage dealt to players after armor/protection/class mitigation."
        );
        EASY_HEALTH = definePercent(builder, "easy", "healthPercent", 100);
        EASY_DAMAGE = definePercent(builder, "easy", "damagePercent", 100);
        NORMAL_HEALTH = definePercent(builder, "normal", "healthPercent", 125);
        NORMAL_DAMAGE = definePercent(builder, "normal", "damagePercent", 125);
        HIGH_HEALTH = definePercent(builder, "high", "healthPercent", 150);
        HIGH_DAMAGE = definePercent(builder, "high", "damagePercent", 150);
        EXTREME_HEALTH = definePercent(builder, "extreme", "healthPercent", 200);
        // Extreme is the only level whose damage default (175) differs from its health default
        // (200).
        EXTREME_DAMAGE = definePercent(builder, "extreme", "damagePercent", 175);
        SPEC = builder.build();
    }

    private DifficultyConfig() {
    }

    /**
     * Pushes the level's section, defines one key bounded to 1–1000, then pops so the next call
     * starts again at the top level; without the pop, each later section would nest inside the
     * previous one.
     */
    private static ForgeConfigSpec.IntValue definePercent(ForgeConfigSpec.Builder builder, String section, String key, int defaultValue) {
        builder.push(section);
        ForgeConfigSpec.IntValue value = builder.comment("Percent of native baseline. 100 = unchanged.")
                .defineInRange(key, defaultValue, 1, 1000);
        builder.pop();
        return value;
    }

    /**
     * Reads the current config value on every call, so a change made through the setters shows up
     * immediately; the switch covers every constant, so no default branch is needed.
     */
    public static int healthPercent(DifficultyLevel level) {
        return switch (level) {
            case EASY -> EASY_HEALTH.get();
            case NORMAL -> NORMAL_HEALTH.get();
            case HIGH -> HIGH_HEALTH.get();
            case EXTREME -> EXTREME_HEALTH.get();
        };
    }

    public static int damagePercent(DifficultyLevel level) {
        return switch (level) {
            case EASY -> EASY_DAMAGE.get();
            case NORMAL -> NORMAL_DAMAGE.get();
            case HIGH -> HIGH_DAMAGE.get();
            case EXTREME -> EXTREME_DAMAGE.get();
        };
    }

    /**
     * Converts a percent to a factor, e.g. 125 gives 1.25; with the 1–1000 range the factor lies
     * between 0.01 and 10.
     */
    public static double healthMultiplier(DifficultyLevel level) {
        return healthPercent(level) / 100.0D;
    }

    /**
     * Same conversion as a float for scaling damage amounts, e.g. Extreme's default 175 gives
     * 1.75.
     */
    public static float damageMultiplier(DifficultyLevel level) {
        return damagePercent(level) / 100.0F;
    }

    /**
     * Saves straight after setting so the value persists; the tune commands bound their argument
     * to 1–1000, matching this value's range.
     */
    public static void setHealthPercent(DifficultyLevel level, int percent) {
        healthValue(level).set(percent);
        SPEC.save();
    }

    public static void setDamagePercent(DifficultyLevel level, int percent) {
        damageValue(level).set(percent);
        SPEC.save();
    }

    private static ForgeConfigSpec.IntValue healthValue(DifficultyLevel level) {
        return switch (level) {
            case EASY -> EASY_HEALTH;
            case NORMAL -> NORMAL_HEALTH;
            case HIGH -> HIGH_HEALTH;
            case EXTREME -> EXTREME_HEALTH;
        };
    }

    private static ForgeConfigSpec.IntValue damageValue(DifficultyLevel level) {
        return switch (level) {
            case EASY -> EASY_DAMAGE;
            case NORMAL -> NORMAL_DAMAGE;
            case HIGH -> HIGH_DAMAGE;
            case EXTREME -> EXTREME_DAMAGE;
        };
    }
}
