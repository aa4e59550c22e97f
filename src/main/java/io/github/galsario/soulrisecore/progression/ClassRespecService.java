/*
 * Tracks each player's limited allowance of early class resets in KubeJS persistent data and
 * spends one by running a datapack function. Every read goes through remaining, which first
 * upgrades older stored state to the current schema and then clamps the count. use lowers the
 * count before running the function and restores the previous values when the function reports
 * failure.
 */
package io.github.galsario.soulrisecore.progression;

import dev.latvian.mods.kubejs.core.WithPersistentData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class ClassRespecService {
    public static final String REMAINING_KEY = "soulrise_e1_early_respec_remaining";
    private static final String USED_KEY = "soulrise_e1_early_respec_used";
    private static final String SCHEMA_KEY = "soulrise_e1_early_respec_schema";
    private static final int CURRENT_SCHEMA = 3;
    private static final int MAX_RESETS = 5;

    private ClassRespecService() {
    }

    /**
     * Clamps to 0..5, so a stored 7 reads as 5 and a stored -1 reads as 0.
     */
    public static int remaining(ServerPlayer player) {
        CompoundTag data = data(player);
        migrateLegacyState(player, data);
        return Math.max(0, Math.min(MAX_RESETS, data.m_128451_(REMAINING_KEY)));
    }

    /**
     * Checks the allowance first, then that a class is chosen. Each failure returns a message
     * without changing any data.
     */
    public static UseResult use(ServerPlayer player) {
        CompoundTag data = data(player);
        if (remaining(player) <= 0) {
            return UseResult.fail("No class resets remaining.");
        }
        if (!ClassSelectionService.hasChosenClass(player)) {
            return UseResult.fail("Select a class before resetting it.");
        }

        int before = remaining(player);
        int after = before - 1;
        // The reset is spent before the function runs. USED_KEY becomes true when this was the
        // last one, for example when 1 becomes 0.
        data.m_128405_(REMAINING_KEY, after);
        data.m_128379_(USED_KEY, after <= 0);

        int result = player.f_8924_.m_129892_().m_230957_(
                player.m_20203_().m_81325_(2).m_81324_(),
                "function soulrise:player/early_respec"
        );
        // A result of zero or less restores both keys, so a failed run costs nothing.
        if (result <= 0) {
            data.m_128405_(REMAINING_KEY, before);
            data.m_128379_(USED_KEY, before <= 0);
            return UseResult.fail("Class reset failed; the reset was not consumed.");
        }
        return UseResult.ok();
    }

    /**
     * Runs only for players who have chosen a class. Below schema 2 the full five resets are
     * granted. At schema 2 the clamped count is kept, but a 0 that was never marked exhausted
     * becomes 5. Schema 3 and above is left as it is.
     */
    private static void migrateLegacyState(ServerPlayer player, CompoundTag data) {
        if (!ClassSelectionService.hasChosenClass(player)) {
            return;
        }
        int schema = data.m_128451_(SCHEMA_KEY);
        if (schema < 2) {
            // Characters from before schema 2 start with the full reset allowance.
            data.m_128405_(REMAINING_KEY, MAX_RESETS);
            data.m_128379_(USED_KEY, false);
            data.m_128405_(SCHEMA_KEY, CURRENT_SCHEMA);
            return;
        }
        if (schema >= CURRENT_SCHEMA) {
            return;
        }
        int remaining = Math.max(0, Math.min(MAX_RESETS, data.m_128451_(REMAINING_KEY)));
        boolean exhausted = data.m_128471_(USED_KEY);
        if (remaining == 0 && !exhausted) {
            remaining = MAX_RESETS;
        }
        data.m_128405_(REMAINING_KEY, remaining);
        data.m_128405_(SCHEMA_KEY, CURRENT_SCHEMA);
    }

    private static CompoundTag data(ServerPlayer player) {
        return ((WithPersistentData) player).kjs$getPersistentData();
    }

    public record UseResult(boolean success, String message) {
        private static UseResult ok() {
            return new UseResult(true, "Class reset used.");
        }

        private static UseResult fail(String message) {
            return new UseResult(false, message);
        }
    }
}
