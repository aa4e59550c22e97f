/*
 * Defines the Guardian skill tree as fixed data. Each constant carries its id, display title, tree
 * row, maximum rank, point cost, item icon and one effect text per rank. Callers look skills up by
 * id, read per-rank text through effectAt, and use specialization() to tell the four row-3 picks
 * apart from the other skills.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;
import java.util.Optional;

public enum GuardianSkill implements ClassTreeSkill {
	/**
	 * Constructor order is id, title, row, maxRank, cost, icon, then the effect texts; each
	 * constant supplies as many texts as its maxRank, so every learnable rank has a line.
	 */
	PREPARED_RETALIATION("prepared_retaliation", "Prepared Retaliation", 1, 1, 1, "minecraft:shield",
			"Retaliation damage becomes +30%, cooldown becomes 15 seconds, and Guard emits bounded aggro pulses."),
	INITIATIVE_TRANSFER("initiative_transfer", "Retaliatory Force", 2, 3, 1, "minecraft:iron_sword",
			"Retaliation gains an additional +10% damage.", "Retaliation gains an additional +25% damage.", "Retaliation gains an additional +50% damage."),
	RECOVERY_AFTER_GUARD("recovery_after_guard", "Recovery After Guard", 2, 3, 1, "minecraft:glistering_melon_slice",
			"Retaliation grants Regen 2 for 5 seconds.", "Retaliation grants Regen 3 for 5 seconds.", "Retaliation grants Regen 4 for 5 seconds."),
	ACCUMULATED_ABSORPTION("accumulated_absorption", "Accumulated Absorption", 2, 3, 1, "minecraft:golden_apple",
			"Retaliation cooldown/duration become 13/6 seconds.", "Retaliation cooldown/duration become 11/7 seconds.", "Retaliation cooldown/duration become 9/8 seconds."),
	/**
	 * The four row-3 entries cost 3 points each and are the ones specialization() reports;
	 * GuardianSkills honours only one of them at a time.
	 */
	OATHKEEPER("oathkeeper", "Oathkeeper", 3, 1, 3, "minecraft:totem_of_undying",
			"Retaliation protects you and nearby FTB allies with 35% of your current armor and Absorption 2 for 6 seconds; 20 second cooldown. Also unlocks 3s Retaliation charge, parry and Wind Cut."),
	LAST_WALL("last_wall", "Last Wall", 3, 1, 3, "minecraft:obsidian",
			"Crossing below 40% health grants 5 seconds of resistance/healing (20s cooldown). Lethal ordinary damage instead starts Retaliation and grants 16 temporary HP (90s cooldown). Also unlocks 3s Retaliation charge, parry and Wind Cut."),
	ADAPTATION("adaptation", "Adaptation", 3, 1, 3, "minecraft:sculk_catalyst",
			"Tracks bounded damage-source families: hits 6-12 take 10% less damage and heal briefly; hit 13+ takes 25% less and restores 2 HP. Also unlocks 3s Retaliation charge, parry and Wind Cut."),
	DEFERRED_PAIN("deferred_pain", "Deferred Pain", 3, 1, 3, "minecraft:echo_shard",
			"Take 70% now and 30% after 6 seconds. While debt exists, new incoming damage is increased by 20%. Also unlocks 3s Retaliation charge, parry and Wind Cut."),
	MY_TURN("my_turn", "My Turn", 4, 2, 1, "minecraft:fermented_spider_eye",
			"The first direct Retaliation hit applies Slowness II and Weakness II for 3 seconds; Blindness II also applies to players.",
			"The first direct Retaliation hit applies those debuffs for 6 seconds."),
	BUTTERFLY_AND_POTATOES("butterfly_and_potatoes", "Float Like a Butterfly... Unfortunately, You're a Sack of Potatoes", 4, 2, 1,
			"minecraft:iron_chestplate",
			"Retaliation grants +5% attack speed for 9 seconds. Guarding 1-2/3+ hits adds +6/+10 armor and +5/+10% attack speed for 4.5 seconds.",
			"Retaliation grants +10% attack speed for 9 seconds. Guard-hit armor/speed bonuses last 9 seconds."),
	FORTIFIED_GUARD("fortified_guard", "Didn't Expect That?", 4, 2, 1, "minecraft:anvil",
			"Crouching during Retaliation enables Fortified Guard: +8 armor, -30% movement, -80% attack, knockback x0.10.",
			"Fortified Guard armor increases to +16; penalties remain unchanged."),
	/**
	 * GuardianTreeDefinition.displayEffect words this skill by the chosen specialization id
	 * instead of calling effectAt.
	 */
	SPECIALIZATION_MASTERY("specialization_mastery", "Specialization Mastery", 4, 1, 2, "minecraft:nether_star",
			"Upgrades the selected Guardian specialization.");

	private final String id;
	private final String title;
	private final int row;
	private final int maxRank;
	private final int cost;
	private final String icon;
	/**
	 * Per-rank texts, indexed by rank minus one.
	 */
	private final String[] effects;

	GuardianSkill(String id, String title, int row, int maxRank, int cost, String icon, String... effects) {
		this.id = id; this.title = title; this.row = row; this.maxRank = maxRank; this.cost = cost; this.icon = icon; this.effects = effects;
	}

	@Override public String id() { return id; }
	@Override public String title() { return title; }
	@Override public int row() { return row; }
	@Override public int maxRank() { return maxRank; }
	@Override public int cost() { return cost; }
	@Override public String icon() { return icon; }
	/**
	 * Ranks outside 1..effects.length, including 0 for an unlearned skill, yield "Not learned.";
	 * INITIATIVE_TRANSFER at rank 2 returns effects[1], the +25% line.
	 */
	@Override public String effectAt(int rank) { return rank <= 0 || rank > effects.length ? "Not learned." : effects[rank - 1]; }
	/**
	 * Matches exactly the four constants that GuardianSkills.Specialization maps one to one.
	 */
	@Override public boolean specialization() { return this == OATHKEEPER || this == LAST_WALL || this == ADAPTATION || this == DEFERRED_PAIN; }
	/**
	 * Linear scan over values(); an unknown id, or null, gives an empty Optional.
	 */
	public static Optional<GuardianSkill> byId(String id) { return Arrays.stream(values()).filter(skill -> skill.id.equals(id)).findFirst(); }
}
