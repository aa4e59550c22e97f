/*
 * Connects the Marksman tree to the shared class tree interface through a single instance. It
 * hands rank storage to MarksmanState, root checks to MarksmanSkills and runtime resets to
 * MarksmanRuntime.
 */
package io.github.galsario.soulrisecore.combat.marksman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class MarksmanTreeDefinition implements ClassTreeDefinition {
    public static final MarksmanTreeDefinition INSTANCE = new MarksmanTreeDefinition();

    private MarksmanTreeDefinition() {}

    @Override public String id() { return "marksman"; }
    @Override public String title() { return "Marksman Skill Tree"; }
    @Override public String rootId() { return MarksmanSkills.ROOT; }
    @Override public ClassTreeSkill[] skills() { return MarksmanSkill.values(); }
    @Override public boolean hasRoot(ServerPlayer player) { return MarksmanSkills.hasPuffishRoot(player); }
    @Override public CompoundTag progression(ServerPlayer player) { return MarksmanState.progression(player); }
    @Override public void clearProgression(ServerPlayer player) { MarksmanState.clearProgression(player); }

    @Override
    public void progressionChanged(ServerPlayer player) {
        // Flagging first makes the following get reread the ranks instead of returning the cached
        // snapshot, so runtime effects update now rather than on the next lookup.
        MarksmanSkills.markDirty(player);
        MarksmanSkills.get(player);
    }

    @Override public void clearRuntime(ServerPlayer player) { MarksmanRuntime.clearForProgressionReset(player); }

    @Override
    public String displayEffect(ClassTreeSkill skill, int rank, String specializationId) {
        if (skill != MarksmanSkill.SPECIALIZATION_MASTERY) return skill.effectAt(rank);
        // The cases match the ids of the four specialization skills. Any other id gets the generic
        // text, and every skill other than Specialization Mastery uses its own per-rank text.
        return switch (specializationId) {
            case "sharpshooter" -> "Deadeye cooldown becomes 6 seconds.";
            case "hail" -> "Hail cooldown becomes 6 seconds.";
            case "wind_impulse" -> "Wind Impulse cooldown becomes 8 seconds.";
            case "blade_dance" -> "Blade Dance follow-up becomes 70% of resolved damage.";
            default -> "Upgrades whichever specialization you select.";
        };
    }
}
