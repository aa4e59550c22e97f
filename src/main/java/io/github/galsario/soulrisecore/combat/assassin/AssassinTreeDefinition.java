/*
 * Describes the Assassin class tree to the shared tree code. The id, titles and skill list are
 * fixed here or taken from AssassinSkill, root checks and progression storage are handed to
 * AssassinSkills and AssassinState, and runtime cleanup goes to AssassinRuntime. Only the
 * specialization-mastery entry gets custom text, which depends on the chosen specialization.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Assassin implementation of the class-neutral tree descriptor. */
public final class AssassinTreeDefinition implements ClassTreeDefinition {
	/**
	 * Single shared instance; the private constructor keeps it the only one.
	 */
	public static final AssassinTreeDefinition INSTANCE = new AssassinTreeDefinition();

	private AssassinTreeDefinition() {}

	@Override public String id() { return "assassin"; }
	@Override public String title() { return "Assassin Skill Tree"; }
	@Override public String rootId() { return "assassin_root"; }
	@Override public ClassTreeSkill[] skills() { return AssassinSkill.values(); }
	@Override public boolean hasRoot(ServerPlayer player) { return AssassinSkills.hasPuffishRoot(player); }
	@Override public CompoundTag progression(ServerPlayer player) { return AssassinState.progression(player); }
	@Override public void clearProgression(ServerPlayer player) { AssassinState.clearProgression(player); }
	/**
	 * Marking the player dirty before calling get makes the cached snapshot rebuild from the new
	 * progression right away instead of at the next lookup.
	 */
	@Override public void progressionChanged(ServerPlayer player) { AssassinSkills.markDirty(player); AssassinSkills.get(player); }
	@Override public void clearRuntime(ServerPlayer player) { AssassinRuntime.clearForProgressionReset(player); }

	@Override
	public String displayEffect(ClassTreeSkill skill, int rank, String specializationId) {
		if (skill != AssassinSkill.SPECIALIZATION_MASTERY) return skill.effectAt(rank);
		// Rank 1 selects the lower value and any other rank selects the higher one, so
		// coup_de_grace at rank 2 reads +25%. A null specializationId throws NullPointerException
		// from the string switch.
		return switch (specializationId) {
			case "guess_where_i_am" -> "Gain +" + (rank == 1 ? 10 : 20) + "% movement speed while truly invisible.";
			case "coup_de_grace" -> "Kills also grant +" + (rank == 1 ? 15 : 25) + "% movement speed for 3 seconds.";
			case "hunter" -> "Bloody Strike cooldown becomes " + (rank == 1 ? 20 : 10) + " seconds.";
			case "adrenaline_rush" -> rank == 1
					? "Adrenaline grants Regen 1 for 3 seconds and restores 1 food plus 2 saturation once."
					: "Adrenaline grants Regen 2 for 3 seconds and restores 2 food plus 4 saturation once.";
			default -> "Upgrades whichever specialization you select.";
		};
	}
}
