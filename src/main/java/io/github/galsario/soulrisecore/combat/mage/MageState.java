/*
 * Names the keys of a per-player Mage state tag and creates that tag on demand under
 * PlayerPersisted, then SoulRiseMage, in the persistent data. Learned ranks live in a nested
 * progression tag. Callers obtain the live tag from get or progression and write through it
 * directly, and clearTransient wipes runtime entries from such a tag, optionally with cooldowns.
 */
package io.github.galsario.soulrisecore.combat.mage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class MageState {
	static final String CLOCK_VERSION = "clock_version";
	static final String SHIELD_COOLDOWN_UNTIL = "shield_cooldown_until";
	static final String SHIELD_HP = "shield_hp";
	static final String SHIELD_HP_UNTIL = "shield_hp_until";
	static final String SHIELD_ABSORPTION_TOTAL = "shield_absorption_total";
	static final String SHIELD_SPEED_UNTIL = "shield_speed_until";
	static final String REINFORCEMENT_ACTIVE = "reinforcement_active";
	static final String REINFORCEMENT_COOLDOWN_UNTIL = "reinforcement_cooldown_until";
	static final String REINFORCEMENT_DRAIN_ACCUM = "reinforcement_drain_accum";
	static final String PARRY_UNTIL = "parry_until";
	static final String PARRY_COOLDOWN_UNTIL = "parry_cooldown_until";
	static final String LAST_PARRY_INPUT_AT = "last_parry_input_at";
	static final String READER_PRIMED = "reader_primed";
	static final String READER_ACTIVE = "reader_active";
	static final String READER_ACTIVE_STARTED_AT = "reader_active_started_at";
	static final String READER_ACTIVE_SPELL = "reader_active_spell";
	static final String SILENT_COOLDOWN_UNTIL = "silent_cooldown_until";
	static final String CHANT_COOLDOWN_UNTIL = "chant_cooldown_until";
	static final String ALWAYS_READY_CONSUMED_FULL = "always_ready_consumed_full";
	static final String ACTIVE_ALWAYS_READY_RANK = "active_always_ready_rank";
	static final String ETHEREAL_UNTIL = "ethereal_until";
	static final String LAST_MANA = "last_mana";
	static final String LAST_MELEE_HIT_TICK = "last_melee_hit_tick";
	static final String WIND_CUT_READY_TICK = "wind_cut_ready_tick";

	private static final String STATE_KEY = "SoulRiseMage";
	private static final String PROGRESSION_KEY = "progression";

	private MageState() {
	}

	// State lives under the persisted player data so it survives death; 10 is the compound tag type.
	static CompoundTag get(ServerPlayer player) {
		CompoundTag forgeData = player.getPersistentData();
		// A fresh tag is attached to the player data before anything is returned, so writes to the
		// returned tag are stored rather than lost.
		CompoundTag persisted = forgeData.m_128425_("PlayerPersisted", 10)
				? forgeData.m_128469_("PlayerPersisted")
				: new CompoundTag();
		if (!forgeData.m_128425_("PlayerPersisted", 10))
			forgeData.m_128365_("PlayerPersisted", persisted);
		if (!persisted.m_128425_(STATE_KEY, 10))
			persisted.m_128365_(STATE_KEY, new CompoundTag());
		return persisted.m_128469_(STATE_KEY);
	}

	/**
	 * Creates an empty progression tag on first use, so callers always receive a tag attached to
	 * the state and never need a null check.
	 */
	static CompoundTag progression(ServerPlayer player) {
		CompoundTag state = get(player);
		if (!state.m_128425_(PROGRESSION_KEY, 10)) state.m_128365_(PROGRESSION_KEY, new CompoundTag());
		return state.m_128469_(PROGRESSION_KEY);
	}

	/**
	 * Removes the whole progression tag; the next progression call recreates it empty.
	 */
	static void clearProgression(ServerPlayer player) {
		get(player).m_128473_(PROGRESSION_KEY);
	}

	/**
	 * Removes runtime entries from the given state tag. CLOCK_VERSION, LAST_MANA,
	 * LAST_PARRY_INPUT_AT and the progression tag are never touched, and the five cooldown
	 * timestamps go only when clearCooldowns is true.
	 */
	static void clearTransient(CompoundTag state, boolean clearCooldowns) {
		state.m_128473_(REINFORCEMENT_ACTIVE);
		state.m_128473_(REINFORCEMENT_DRAIN_ACCUM);
		state.m_128473_(PARRY_UNTIL);
		state.m_128473_(READER_PRIMED);
		state.m_128473_(READER_ACTIVE);
		state.m_128473_(READER_ACTIVE_STARTED_AT);
		state.m_128473_(READER_ACTIVE_SPELL);
		state.m_128473_(ACTIVE_ALWAYS_READY_RANK);
		state.m_128473_(ALWAYS_READY_CONSUMED_FULL);
		state.m_128473_(ETHEREAL_UNTIL);
		state.m_128473_(SHIELD_HP);
		state.m_128473_(SHIELD_HP_UNTIL);
		state.m_128473_(SHIELD_ABSORPTION_TOTAL);
		state.m_128473_(SHIELD_SPEED_UNTIL);
		state.m_128473_(LAST_MELEE_HIT_TICK);
		state.m_128473_(WIND_CUT_READY_TICK);
		// When false, the shield, reinforcement, parry, silent and chant cooldown timestamps stay,
		// so those abilities remain on cooldown after the reset.
		if (clearCooldowns) {
			state.m_128473_(SHIELD_COOLDOWN_UNTIL);
			state.m_128473_(REINFORCEMENT_COOLDOWN_UNTIL);
			state.m_128473_(PARRY_COOLDOWN_UNTIL);
			state.m_128473_(SILENT_COOLDOWN_UNTIL);
			state.m_128473_(CHANT_COOLDOWN_UNTIL);
		}
	}
}
