/*
 * Stores all Marksman data for a player in one compound named SoulRiseMarksman, nested under
 * PlayerPersisted in the player's persistent data. get builds any missing level before returning
 * the state compound, and progression does the same for the nested rank compound. The key
 * constants name the timers, cooldowns and effect values kept beside the ranks. clearProgression
 * and clearTemporary remove entries in place and leave the rest of the state untouched.
 */
package io.github.galsario.soulrisecore.combat.marksman;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class MarksmanState {
    static final String CLOCK_VERSION = "clock_version";
    static final String FOCUS_READY_AT = "focus_ready_at";
    static final String FOCUS_DELAY = "focus_delay";
    static final String HAIL_UNTIL = "hail_until";
    static final String HAIL_RECHARGE_PENDING = "hail_recharge_pending";
    static final String SPEC_COOLDOWN_UNTIL = "spec_cooldown_until";
    static final String RETREAT_COOLDOWN_UNTIL = "retreat_cooldown_until";
    static final String RETREAT_UNTIL = "retreat_until";
    static final String WIND_UNTIL = "wind_until";
    static final String WIND_HP = "wind_hp";
    static final String WIND_HP_UNTIL = "wind_hp_until";
    static final String WIND_ABSORPTION_TOTAL = "wind_absorption_total";
    static final String BLADE_COOLDOWN_UNTIL = "blade_cooldown_until";
    static final String AIM_TARGET = "aim_target";
    static final String AIM_UNTIL = "aim_until";
    static final String AIM_COOLDOWN_UNTIL = "aim_cooldown_until";
    static final String WEAK_SPOT_COOLDOWN_UNTIL = "weak_spot_cooldown_until";
    static final String KNOCKBACK_COOLDOWN_UNTIL = "knockback_cooldown_until";

    private static final String STATE_KEY = "SoulRiseMarksman";
    private static final String PROGRESSION_KEY = "progression";

    private MarksmanState() {}

    /**
     * Each missing level is created and stored before it is read, so no caller gets a null and a
     * second call finds the entry already present.
     */
    static CompoundTag get(ServerPlayer player) {
        CompoundTag forgeData = player.getPersistentData();
        CompoundTag persisted;
        if (forgeData.m_128425_("PlayerPersisted", 10)) {
            persisted = forgeData.m_128469_("PlayerPersisted");
        } else {
            persisted = new CompoundTag();
            forgeData.m_128365_("PlayerPersisted", persisted);
        }
        if (!persisted.m_128425_(STATE_KEY, 10)) persisted.m_128365_(STATE_KEY, new CompoundTag());
        return persisted.m_128469_(STATE_KEY);
    }

    static CompoundTag progression(ServerPlayer player) {
        CompoundTag state = get(player);
        if (!state.m_128425_(PROGRESSION_KEY, 10)) state.m_128365_(PROGRESSION_KEY, new CompoundTag());
        return state.m_128469_(PROGRESSION_KEY);
    }

    /**
     * Only the rank compound is removed; timers and cooldowns in the same state stay.
     */
    static void clearProgression(ServerPlayer player) {
        get(player).m_128473_(PROGRESSION_KEY);
    }

    /**
     * The first group, active effects and the current aim target, is always removed. The second
     * group, cooldowns plus the Focus ready time and delay, is removed only when clearCooldowns is
     * true, so callers can end effects while keeping cooldowns.
     */
    static void clearTemporary(CompoundTag state, boolean clearCooldowns) {
        for (String key : new String[]{HAIL_UNTIL, HAIL_RECHARGE_PENDING, RETREAT_UNTIL, WIND_UNTIL, WIND_HP,
                WIND_HP_UNTIL, WIND_ABSORPTION_TOTAL, AIM_TARGET, AIM_UNTIL}) state.m_128473_(key);
        if (clearCooldowns) for (String key : new String[]{FOCUS_READY_AT, FOCUS_DELAY, SPEC_COOLDOWN_UNTIL,
                RETREAT_COOLDOWN_UNTIL, BLADE_COOLDOWN_UNTIL, AIM_COOLDOWN_UNTIL, WEAK_SPOT_COOLDOWN_UNTIL,
                KNOCKBACK_COOLDOWN_UNTIL}) state.m_128473_(key);
    }
}
