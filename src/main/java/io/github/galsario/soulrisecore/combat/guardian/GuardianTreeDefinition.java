/*
 * Describes the Guardian class tree to the shared tree code. Ids, titles and skills come from
 * GuardianSkill, root checks and snapshot refresh from GuardianSkills, storage from GuardianState,
 * and runtime cleanup from GuardianRuntime. Only specialization mastery gets text chosen per
 * specialization.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Guardian implementation of the class-neutral tree descriptor. */
public final class GuardianTreeDefinition implements ClassTreeDefinition {
	public static final GuardianTreeDefinition INSTANCE = new GuardianTreeDefinition();

	private GuardianTreeDefinition() {}

	@Override public String id() { return "guardian"; }
	@Override public String title() { return "Guardian Skill Tree"; }
	/**
	 * The same tank_root id that hasPuffishRoot looks for among unlocked skills.
	 */
	@Override public String rootId() { return GuardianSkills.ROOT; }
	@Override public ClassTreeSkill[] skills() { return GuardianSkill.values(); }
	@Override public boolean hasRoot(ServerPlayer player) { return GuardianSkills.hasPuffishRoot(player); }
	@Override public CompoundTag progression(ServerPlayer player) { return GuardianState.progression(player); }
	@Override public void clearProgression(ServerPlayer player) { GuardianState.clearProgression(player); }
	/**
	 * Marking dirty first makes get rebuild the snapshot now, which also fires
	 * GuardianRuntime.onSkillsChanged when the result differs.
	 */
	@Override public void progressionChanged(ServerPlayer player) { GuardianSkills.markDirty(player); GuardianSkills.get(player); }
	@Override public void clearRuntime(ServerPlayer player) { GuardianRuntime.clearForProgressionReset(player); }

	@Override
	public String displayEffect(ClassTreeSkill skill, int rank, String specializationId) {
		if (skill != GuardianSkill.SPECIALIZATION_MASTERY) return skill.effectAt(rank);
		// Cases match the ids of the four GuardianSkill specializations; unknown ids fall through
		// to the generic text, and a null id throws NullPointerException.
		return switch (specializationId) {
			case "oathkeeper" -> "Oath protection lasts 9 seconds and its cooldown becomes 18 seconds.";
			case "last_wall" -> "Last Wall's low-health proc also grants +40% movement speed and its cooldown becomes 15 seconds.";
			case "adaptation" -> "Tier II/III hits heal 10% of received damage, capped at 2/3 HP, replacing the base heal.";
			case "deferred_pain" -> "Creating deferred debt grants Regen 2 for 6 seconds.";
			default -> "Upgrades whichever specialization you select.";
		};
	}
}
