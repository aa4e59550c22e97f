/*
 * Singleton adapter that presents the Mage tree to the generic class-tree code. It delegates root
 * checks and caching to MageSkills, stored ranks to MageState, and runtime cleanup to MageRuntime.
 */
package io.github.galsario.soulrisecore.combat.mage;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class MageTreeDefinition implements ClassTreeDefinition {
	public static final MageTreeDefinition INSTANCE = new MageTreeDefinition();

	private MageTreeDefinition() {
	}

	@Override public String id() { return "mage"; }
	@Override public String title() { return "Mage Skill Tree"; }
	@Override public String rootId() { return MageSkills.ROOT; }
	@Override public ClassTreeSkill[] skills() { return MageSkill.values(); }
	@Override public boolean hasRoot(ServerPlayer player) { return MageSkills.hasPuffishRoot(player); }
	@Override public CompoundTag progression(ServerPlayer player) { return MageState.progression(player); }
	@Override public void clearProgression(ServerPlayer player) { MageState.clearProgression(player); }
	/**
	 * Marking dirty before get forces an immediate re-read, so the runtime learns of a changed
	 * snapshot now rather than on the next lookup.
	 */
	@Override public void progressionChanged(ServerPlayer player) { MageSkills.markDirty(player); MageSkills.get(player); }
	@Override public void clearRuntime(ServerPlayer player) { MageRuntime.clearForProgressionReset(player); }

	@Override
	public String displayEffect(ClassTreeSkill skill, int rank, String specializationId) {
		// Only mastery text depends on the chosen specialization. The cases match the MageSkill
		// ids of the three row-3 skills, and the rank argument is ignored for mastery.
		if (skill != MageSkill.SPECIALIZATION_MASTERY) return skill.effectAt(rank);
		return switch (specializationId) {
			case "six_eyes" -> "Gain permanent 20% normal damage resistance.";
			case "mana_reinforcement" -> "Outside full Reinforcement, retain +10% movement, +5% attack speed, +10% melee damage, +4 armor, +10% spell resistance, 5% damage resistance and +2 max HP.";
			case "reader" -> "Reader mode cooldowns are reduced by 60%: Silent 1.6 seconds, Chanting 4.8 seconds.";
			default -> "Upgrades whichever Mage specialization you select.";
		};
	}
}
