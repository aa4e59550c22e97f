/*
 * Defines the fixed set of Mage tree skills as enum constants and exposes them through the
 * ClassTreeSkill accessors. Each constant carries a string id, display title, tree row, maximum
 * rank, point cost, item icon id and one effect text per rank. Stored ids are resolved through
 * byId and rank text through effectAt, while specialization marks the three row-3 choices.
 */
package io.github.galsario.soulrisecore.combat.mage;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;
import java.util.Optional;

/**
 * MageTreeDefinition.skills() returns values(), so constant order is the order the tree receives
 * its skills. Each constant's number of effect strings equals its maxRank, so every learned rank
 * has its own text.
 */
public enum MageSkill implements ClassTreeSkill {
	MAGICAL_POTENTIAL("magical_potential", "Magical Potential", 1, 1, 1, "minecraft:amethyst_shard",
			"+10% maximum mana and +15% spell power."),
	MANA_SHIELD("mana_shield", "Mana Shield", 2, 3, 1, "minecraft:shield",
			"While ready, gain +2 armor. The first damaging hit breaks the shield, grants 2 temporary HP and +10% movement for 4 seconds, then recharges for 20 seconds.",
			"Ready armor becomes +3; break grants 4 temporary HP and +20% movement; cooldown becomes 16 seconds.",
			"Ready armor becomes +6; break grants 6 temporary HP and +30% movement; cooldown becomes 12 seconds."),
	CRITICAL_THINKING("critical_thinking", "Critical Thinking", 2, 3, 1, "minecraft:fermented_spider_eye",
			"Below 30% health, normal spell cast time is reduced by 10%; continuous-spell duration is unchanged.",
			"Below 30% health, normal spell cast time is reduced by 20%; continuous-spell duration is unchanged.",
			"Below 30% health, normal spell cast time is reduced by 30%; continuous-spell duration is unchanged."),
	MAXIMUM_MANA_OUTPUT("maximum_mana_output", "Maximum Mana Output", 2, 3, 1, "minecraft:experience_bottle",
			"Above 60% mana, gain +10% spell power.", "Above 60% mana, gain +15% spell power.",
			"Above 60% mana, gain +20% spell power."),
	/**
	 * The three row-3 skills each cost 3 points and are the only ones specialization() reports
	 * true for. MageSkills takes only the first of them with a positive stored value.
	 */
	SIX_EYES("six_eyes", "Six Eyes", 3, 1, 3, "minecraft:ender_eye",
			"Spells cost 30% less mana, have 20% shorter cooldowns and normal cast times, and mana regeneration is increased by 30%. Continuous-spell duration is unchanged."),
	MANA_REINFORCEMENT("mana_reinforcement", "Mana Reinforcement", 3, 1, 3, "minecraft:netherite_chestplate",
			"Class Ability toggles a reinforced stance that drains 6% max mana per second until 40% mana. While active: +30% movement, +25% attack speed, +50% melee damage, +12 armor, +20% spell resistance, regeneration and damage resistance. 12 second cooldown after exit. Also grants defensive parry and Wind Cut on empty sword swings."),
	READER("reader", "Reader", 3, 1, 3, "minecraft:writable_book",
			"Class Ability primes Silent Magic (4s mode cooldown); Shift + Class Ability primes Chanting (12s mode cooldown). Silent shortens a normal next cast by up to 3s, halves mana cost and direct damage/healing/summon HP, removes casting slowdown, and gives that spell 20% shorter cooldown. Chanting doubles normal cast time, reduces mana cost by 20%, gives +50% direct damage and summon HP plus +15% healing, and gives that spell 20% longer cooldown. Continuous-spell duration is never changed."),
	SECOND_WIND("second_wind", "Second Wind", 4, 2, 1, "minecraft:ghast_tear",
			"When mana crosses below 20%, restore 10% maximum mana.", "Restore 20% maximum mana instead."),
	ALWAYS_READY("always_ready", "Always Ready", 4, 2, 1, "minecraft:glowstone_dust",
			"The next spell started at full mana costs 20% less and its normal cast is 10% faster; continuous duration is unchanged.",
			"The next spell started at full mana costs 30% less and its normal cast is 15% faster; continuous duration is unchanged."),
	ETHEREAL_STEP("ethereal_step", "Ethereal Step", 4, 2, 1, "minecraft:feather",
			"A damaging spell hit whose final mana cost was at least 25 grants +15% movement for 2 seconds.",
			"Movement becomes +30% for 3 seconds."),
	/**
	 * Mastery has a single rank whose stored text is generic; MageTreeDefinition.displayEffect
	 * swaps in text for the chosen specialization.
	 */
	SPECIALIZATION_MASTERY("specialization_mastery", "Specialization Mastery", 4, 1, 2, "minecraft:nether_star",
			"Upgrades the selected Mage specialization.");

	private final String id;
	private final String title;
	private final int row;
	private final int maxRank;
	private final int cost;
	private final String icon;
	/**
	 * Holds the varargs array as passed; index rank - 1 holds the text for that rank.
	 */
	private final String[] effects;

	MageSkill(String id, String title, int row, int maxRank, int cost, String icon, String... effects) {
		this.id = id;
		this.title = title;
		this.row = row;
		this.maxRank = maxRank;
		this.cost = cost;
		this.icon = icon;
		this.effects = effects;
	}

	@Override
	public String id() {
		return id;
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public int row() {
		return row;
	}

	@Override
	public int maxRank() {
		return maxRank;
	}

	@Override
	public int cost() {
		return cost;
	}

	@Override
	public String icon() {
		return icon;
	}

	/**
	 * Ranks are 1-based. For MANA_SHIELD, rank 2 returns effects[1], while rank 0, a negative rank
	 * or rank 4 falls outside 1..3 and yields "Not learned.".
	 */
	@Override
	public String effectAt(int rank) {
		return rank > 0 && rank <= effects.length ? effects[rank - 1] : "Not learned.";
	}

	/**
	 * Compares identity against the three row-3 constants; every other skill, mastery included,
	 * reports false.
	 */
	@Override
	public boolean specialization() {
		return this == SIX_EYES || this == MANA_REINFORCEMENT || this == READER;
	}

	/**
	 * Scans all constants in order, comparing ids exactly. An unknown or null id yields an empty
	 * Optional, since String.equals(null) is false.
	 */
	public static Optional<MageSkill> byId(String id) {
		return Arrays.stream(values()).filter(skill -> skill.id.equals(id)).findFirst();
	}
}
