/*
 * Stores Guardian data in a compound under PlayerPersisted/SoulRiseGuardian in the player's
 * persistent NBT. The nested progression compound holds learned skill ranks, while the named keys
 * hold runtime timers, counters and cooldowns that other Guardian code reads and writes. The clear
 * helpers remove groups of those keys: the progression, short-lived runtime state with or without
 * the longer cooldowns, or just the heal session counters.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class GuardianState {
	private static final String STATE_KEY = "SoulRiseGuardian";
	private static final String PROGRESSION_KEY = "progression";

	/**
	 * Key names used by other Guardian code inside the compound returned by get; clearTemporary
	 * never removes CLOCK_VERSION.
	 */
	static final String CLOCK_VERSION = "clock_version";
	static final String GUARD_ACTIVE = "guard_active";
	static final String GUARD_STARTED_AT = "guard_started_at";
	static final String GUARD_READY = "guard_ready";
	static final String GUARD_HITS = "guard_hits";
	static final String RETALIATION_UNTIL = "retaliation_until";
	static final String RETALIATION_COOLDOWN_UNTIL = "retaliation_cooldown_until";
	static final String RETALIATION_DAMAGE_PERCENT = "retaliation_damage_percent";
	static final String PARRY_UNTIL = "parry_until";
	static final String PARRY_COOLDOWN_UNTIL = "parry_cooldown_until";
	static final String LAST_PARRY_INPUT_AT = "last_parry_input_at";
	static final String SPEED_UNTIL = "initiative_speed_until";
	static final String HEAL_UNTIL = "heal_until";
	static final String HEAL_LEVEL = "heal_level";
	static final String NEXT_HEAL_TICK = "next_heal_tick";
	static final String CURRENT_HEAL_LEVEL = "current_heal_level";
	static final String OATH_COOLDOWN_UNTIL = "oath_cooldown_until";
	static final String OATH_ACTIVE_UNTIL = "oath_active_until";
	static final String LAST_WALL_COOLDOWN_UNTIL = "last_wall_cooldown_until";
	static final String DEATH_SAVE_COOLDOWN_UNTIL = "death_save_cooldown_until";
	static final String LAST_WALL_RESIST_UNTIL = "last_wall_resist_until";
	static final String LAST_WALL_SPEED_UNTIL = "last_wall_speed_until";
	static final String NEXT_HIT_DEBUFF = "next_hit_debuff";
	static final String BASE_ATTACK_SPEED_UNTIL = "base_attack_speed_until";
	static final String GUARD_BONUS_UNTIL = "guard_bonus_until";
	static final String GUARD_BONUS_TIER = "guard_bonus_tier";
	static final String FORTIFIED_ACTIVE = "fortified_active";
	static final String ADAPTATION_ENTRIES = "adaptation_entries";
	static final String ADAPTATION_LAST_KEY = "adaptation_last_key";
	static final String ADAPTATION_LAST_LABEL = "adaptation_last_label";
	static final String ADAPTATION_LAST_HITS = "adaptation_last_hits";
	static final String ADAPTATION_REGEN_UNTIL = "adaptation_regen_until";
	static final String ADAPTATION_PENDING_HEAL = "adaptation_pending_heal";
	static final String DEFERRED_DEBTS = "deferred_debts";
	static final String DEFERRED_REGEN_UNTIL = "deferred_regen_until";
	static final String WIND_CUT_READY_TICK = "wind_cut_ready_tick";
	static final String LAST_SWORD_HIT_TICK = "last_sword_hit_tick";

	private GuardianState() {}

	/**
	 * Creates the PlayerPersisted and SoulRiseGuardian compounds when the type-10 check fails, so
	 * callers never handle a missing state tag; a lookup on a fresh player therefore writes empty
	 * compounds into persistent data.
	 */
	static CompoundTag get(ServerPlayer player) {
		CompoundTag persisted = player.getPersistentData();
		CompoundTag root;
		// 10 is the NBT compound tag type
		if (persisted.m_128425_("PlayerPersisted", 10)) root = persisted.m_128469_("PlayerPersisted");
		else { root = new CompoundTag(); persisted.m_128365_("PlayerPersisted", root); }
		if (!root.m_128425_(STATE_KEY, 10)) root.m_128365_(STATE_KEY, new CompoundTag());
		return root.m_128469_(STATE_KEY);
	}

	static CompoundTag progression(ServerPlayer player) {
		CompoundTag state = get(player);
		// Same create-if-missing rule one level deeper, for the rank compound read by
		// GuardianSkills.
		if (!state.m_128425_(PROGRESSION_KEY, 10)) state.m_128365_(PROGRESSION_KEY, new CompoundTag());
		return state.m_128469_(PROGRESSION_KEY);
	}

	/**
	 * Drops the rank compound; the next progression call finds it missing and stores a fresh empty
	 * one.
	 */
	static void clearProgression(ServerPlayer player) { get(player).m_128473_(PROGRESSION_KEY); }

	/**
	 * Runtime keys are always dropped, but the five long cooldowns only when
	 * includePersistentCooldowns is true, so a lighter reset keeps, for example, a pending Last
	 * Wall cooldown. Progression and CLOCK_VERSION are never touched here.
	 */
	static void clearTemporary(CompoundTag state, boolean includePersistentCooldowns) {
		String[] runtime = {GUARD_ACTIVE, GUARD_STARTED_AT, GUARD_READY, GUARD_HITS, RETALIATION_UNTIL,
				RETALIATION_DAMAGE_PERCENT, PARRY_UNTIL, LAST_PARRY_INPUT_AT, SPEED_UNTIL, HEAL_UNTIL, HEAL_LEVEL,
				NEXT_HEAL_TICK, CURRENT_HEAL_LEVEL, LAST_WALL_RESIST_UNTIL,
				LAST_WALL_SPEED_UNTIL, NEXT_HIT_DEBUFF, BASE_ATTACK_SPEED_UNTIL, GUARD_BONUS_UNTIL,
				GUARD_BONUS_TIER, FORTIFIED_ACTIVE, ADAPTATION_ENTRIES, ADAPTATION_LAST_KEY,
				ADAPTATION_LAST_LABEL, ADAPTATION_LAST_HITS, ADAPTATION_REGEN_UNTIL, ADAPTATION_PENDING_HEAL,
				DEFERRED_DEBTS, DEFERRED_REGEN_UNTIL, WIND_CUT_READY_TICK, LAST_SWORD_HIT_TICK, OATH_ACTIVE_UNTIL};
		for (String key : runtime) state.m_128473_(key);
		if (includePersistentCooldowns) {
			for (String key : new String[] {RETALIATION_COOLDOWN_UNTIL, PARRY_COOLDOWN_UNTIL, OATH_COOLDOWN_UNTIL,
					LAST_WALL_COOLDOWN_UNTIL, DEATH_SAVE_COOLDOWN_UNTIL}) state.m_128473_(key);
		}
	}

	/**
	 * Drops only the heal scheduling pair, leaving the heal window, heal level and all cooldowns
	 * in place.
	 */
	static void clearSessionCounters(CompoundTag state) { state.m_128473_(NEXT_HEAL_TICK); state.m_128473_(CURRENT_HEAL_LEVEL); }
}
