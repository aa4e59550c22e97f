/*
 * Finds and clears the player's Swordsman data in persistent NBT: a SoulRiseSwordsman compound
 * under PlayerPersisted. It holds runtime timers and flags under the key constants, plus a nested
 * progression compound of skill ranks. get and progression create any missing compound on access,
 * and callers such as SwordsmanProgression.purchase edit the compound they get back.
 * clearTemporary drops runtime keys, and clearSessionCounters drops a smaller subset.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class SwordsmanState {
    private static final String STATE_KEY = "SoulRiseSwordsman";
    private static final String PROGRESSION_KEY = "progression";

    /**
     * Package-visible so other Swordsman classes read and write runtime entries of the state
     * compound by these names.
     */
    static final String PARRY_UNTIL = "parry_until";
    static final String PARRY_SUCCEEDED = "parry_succeeded";
    static final String PARRY_COOLDOWN_UNTIL = "parry_cooldown_until";
    static final String PARRY_COOLDOWN_STARTED_AT = "parry_cooldown_started_at";
    static final String PARRY_COOLDOWN_REDUCTION_TICKS = "parry_cooldown_reduction_ticks";
    static final String PARRY_KNOCKBACK_PENDING = "parry_knockback_pending";
    static final String PARRY_KNOCKBACK_UNTIL = "parry_knockback_until";
    static final String COUNTER_UNTIL = "counter_until";
    static final String COUNTER_PENETRATION_USED = "counter_penetration_used";
    static final String PENALTY_UNTIL = "penalty_until";
    static final String LAST_PARRY_INPUT_AT = "last_parry_input_at";
    static final String HARVEST_STARTED_AT = "harvest_started_at";
    static final String HARVEST_TIER = "harvest_tier";
    static final String HARVEST_COOLDOWN_UNTIL = "harvest_cooldown_until";
    static final String LAST_ABILITY_INPUT_AT = "last_ability_input_at";
    static final String DUELIST_REGEN_UNTIL = "duelist_regen_until";
    static final String ARMOR_UNTIL = "response_armor_until";
    static final String DASH_UNTIL = "response_dash_until";
    static final String SWORD_MASTER_STACKS = "sword_master_stacks";
    static final String STACK_REFRESHED_AT = "stack_refreshed_at";
    static final String STACK_GAIN_READY_AT = "stack_gain_ready_at";
    static final String STACK_LOSS_READY_AT = "stack_loss_ready_at";
    static final String NEXT_REGEN_TICK = "next_regen_tick";
    static final String REGEN_LEVEL = "regen_level";
    static final String CLOCK_VERSION = "clock_version";
    static final String WIND_CUT_READY_TICK = "wind_cut_ready_tick";
    static final String LAST_SWORD_HIT_TICK = "last_sword_hit_tick";

    private SwordsmanState() {
    }

    static CompoundTag get(ServerPlayer player) {
        CompoundTag forgeData = player.getPersistentData();
        CompoundTag persisted;
        // Type id 10 is the NBT compound tag, so an existing entry is used only when it is a
        // compound.
        if (forgeData.m_128425_("PlayerPersisted", 10)) {
            persisted = forgeData.m_128469_("PlayerPersisted");
        } else {
            persisted = new CompoundTag();
            forgeData.m_128365_("PlayerPersisted", persisted);
        }
        // The same type check guards the Swordsman compound, so a mistyped entry is replaced
        // rather than read.
        if (!persisted.m_128425_(STATE_KEY, 10)) {
            persisted.m_128365_(STATE_KEY, new CompoundTag());
        }
        return persisted.m_128469_(STATE_KEY);
    }

    static CompoundTag progression(ServerPlayer player) {
        CompoundTag state = get(player);
        // Created lazily, which is why clearProgression can drop the whole compound: the next call
        // here yields an empty one.
        if (!state.m_128425_(PROGRESSION_KEY, 10)) {
            state.m_128365_(PROGRESSION_KEY, new CompoundTag());
        }
        return state.m_128469_(PROGRESSION_KEY);
    }

    /**
     * Returns false and changes nothing when there is no progression entry, and true after
     * dropping it and every rank inside.
     */
    static boolean clearProgression(ServerPlayer player) {
        CompoundTag state = get(player);
        if (!state.m_128441_(PROGRESSION_KEY)) {
            return false;
        }
        state.m_128473_(PROGRESSION_KEY);
        return true;
    }

    /**
     * Leaves progression, the parry and Harvest cooldown keys and clock_version in place, so this
     * neither refunds points nor resets cooldowns.
     */
    static void clearTemporary(CompoundTag state) {
        state.m_128473_(PARRY_UNTIL);
        state.m_128473_(PARRY_SUCCEEDED);
        state.m_128473_(PARRY_KNOCKBACK_PENDING);
        state.m_128473_(PARRY_KNOCKBACK_UNTIL);
        state.m_128473_(COUNTER_UNTIL);
        state.m_128473_(COUNTER_PENETRATION_USED);
        // These two keys are spelled inline rather than through constants.
        state.m_128473_("penetration_target_id");
        state.m_128473_("penetration_applied_tick");
        state.m_128473_(PENALTY_UNTIL);
        state.m_128473_(LAST_PARRY_INPUT_AT);
        state.m_128473_(HARVEST_STARTED_AT);
        state.m_128473_(HARVEST_TIER);
        state.m_128473_(LAST_ABILITY_INPUT_AT);
        state.m_128473_(DUELIST_REGEN_UNTIL);
        state.m_128473_(ARMOR_UNTIL);
        state.m_128473_(DASH_UNTIL);
        state.m_128473_(SWORD_MASTER_STACKS);
        state.m_128473_(STACK_REFRESHED_AT);
        state.m_128473_(STACK_GAIN_READY_AT);
        state.m_128473_(STACK_LOSS_READY_AT);
        state.m_128473_(NEXT_REGEN_TICK);
        state.m_128473_(REGEN_LEVEL);
        state.m_128473_(WIND_CUT_READY_TICK);
        state.m_128473_(LAST_SWORD_HIT_TICK);
    }

    /**
     * A subset of clearTemporary: regeneration scheduling, pending knockback, Wind Cut readiness
     * and the last sword hit tick. Parry, counter, Harvest and stack state are kept.
     */
    static void clearSessionCounters(CompoundTag state) {
        state.m_128473_(NEXT_REGEN_TICK);
        state.m_128473_(REGEN_LEVEL);
        state.m_128473_(PARRY_KNOCKBACK_PENDING);
        state.m_128473_(PARRY_KNOCKBACK_UNTIL);
        state.m_128473_(WIND_CUT_READY_TICK);
        state.m_128473_(LAST_SWORD_HIT_TICK);
    }
}
