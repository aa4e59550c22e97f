/*
 * Stores Assassin data as NBT in a "SoulRiseAssassin" compound inside a "PlayerPersisted" compound
 * under the player's persistent data. Both compounds are created on demand. The key constants name
 * the entries that runtime code reads and writes there. A nested "progression" compound holds tree
 * ranks and is read by AssassinSkills. clearTemporary wipes the transient entries, and the
 * cooldown entries too when asked.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class AssassinState {
    static final String CLOCK_VERSION = "clock_version";

    static final String OPENER_UNTIL = "opener_until";
    static final String HIDDEN_COOLDOWN_UNTIL = "hidden_cooldown_until";
    static final String OPENER_DAMAGE = "opener_damage";
    static final String INVISIBLE_UNTIL = "invisible_until";
    static final String PARRY_UNTIL = "parry_until";
    static final String PARRY_COOLDOWN_UNTIL = "parry_cooldown_until";
    static final String LAST_PARRY_INPUT_AT = "last_parry_input_at";
    static final String INVIS_MOVE_UNTIL = "invis_move_until";
    static final String KILL_MOVE_UNTIL = "kill_move_until";
    static final String HUNTER_MOVE_UNTIL = "hunter_move_until";
    static final String BLOODY_COOLDOWN_UNTIL = "bloody_cooldown_until";
    static final String BLOODY_USED = "bloody_used";
    static final String ADRENALINE_COOLDOWN_UNTIL = "adrenaline_cooldown_until";
    static final String ADRENALINE_COUNT = "adrenaline_count";
    static final String ADRENALINE_HP = "adrenaline_hp";
    static final String ADRENALINE_HP_UNTIL = "adrenaline_hp_until";
    static final String ADRENALINE_ABSORPTION_TOTAL = "adrenaline_absorption_total";
    static final String GUESS_REGEN_NEXT_AT = "guess_regen_next_at";
    static final String LAST_ROLL_TICK = "last_roll_tick";
    static final String LAST_MELEE_HIT_TICK = "last_melee_hit_tick";
    static final String WIND_CUT_READY_TICK = "wind_cut_ready_tick";

    private static final String STATE_KEY = "SoulRiseAssassin";
    private static final String PROGRESSION_KEY = "progression";

    private AssassinState() {
    }

    /**
     * Returns the live nested compound, so writes to it change the player's data directly. A
     * missing entry, or one under the same key that is not of type 10 (the NBT compound type), is
     * replaced by an empty compound.
     */
    static CompoundTag get(ServerPlayer player) {
        CompoundTag persisted;
        var data = player.getPersistentData();
        if (data.m_128425_("PlayerPersisted", 10)) {
            persisted = data.m_128469_("PlayerPersisted");
        } else {
            persisted = new CompoundTag();
            data.m_128365_("PlayerPersisted", persisted);
        }
        if (!persisted.m_128425_(STATE_KEY, 10)) {
            persisted.m_128365_(STATE_KEY, new CompoundTag());
        }
        return persisted.m_128469_(STATE_KEY);
    }

    /**
     * Uses the same create-if-absent rule as get, one level deeper, so the result is never null.
     */
    static CompoundTag progression(ServerPlayer player) {
        CompoundTag state = get(player);
        if (!state.m_128425_(PROGRESSION_KEY, 10)) {
            state.m_128365_(PROGRESSION_KEY, new CompoundTag());
        }
        return state.m_128469_(PROGRESSION_KEY);
    }

    /**
     * Removes the whole progression compound. The next progression() call starts from an empty
     * one.
     */
    static void clearProgression(ServerPlayer player) {
        get(player).m_128473_(PROGRESSION_KEY);
    }

    /**
     * Also removes three entries named only by literal keys. CLOCK_VERSION is never removed here.
     */
    static void clearTemporary(CompoundTag state, boolean cooldowns) {
        state.m_128473_(OPENER_UNTIL);
        state.m_128473_(OPENER_DAMAGE);
        state.m_128473_(INVISIBLE_UNTIL);
        state.m_128473_(PARRY_UNTIL);
        state.m_128473_(LAST_PARRY_INPUT_AT);
        state.m_128473_(INVIS_MOVE_UNTIL);
        state.m_128473_("failure_streak");
        state.m_128473_("roll_move_until");
        state.m_128473_("roll_attack_speed_until");
        state.m_128473_(KILL_MOVE_UNTIL);
        state.m_128473_(HUNTER_MOVE_UNTIL);
        state.m_128473_(BLOODY_USED);
        state.m_128473_(ADRENALINE_COUNT);
        state.m_128473_(ADRENALINE_HP);
        state.m_128473_(ADRENALINE_HP_UNTIL);
        state.m_128473_(ADRENALINE_ABSORPTION_TOTAL);
        state.m_128473_(GUESS_REGEN_NEXT_AT);
        state.m_128473_(LAST_ROLL_TICK);
        state.m_128473_(LAST_MELEE_HIT_TICK);
        state.m_128473_(WIND_CUT_READY_TICK);
        // With cooldowns false, the four cooldown deadlines survive while all other transient
        // entries are cleared.
        if (cooldowns) {
            state.m_128473_(PARRY_COOLDOWN_UNTIL);
            state.m_128473_(BLOODY_COOLDOWN_UNTIL);
            state.m_128473_(ADRENALINE_COOLDOWN_UNTIL);
            state.m_128473_(HIDDEN_COOLDOWN_UNTIL);
        }
    }
}
