/*
 * Adapts the Swordsman classes to the shared ClassTreeDefinition interface as a singleton. Root
 * checks go to SwordsmanSkills, rank storage to SwordsmanState and runtime resets to
 * SwordsmanRuntime.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class SwordsmanTreeDefinition implements ClassTreeDefinition {
    public static final SwordsmanTreeDefinition INSTANCE = new SwordsmanTreeDefinition();

    private SwordsmanTreeDefinition() {
    }

    @Override public String id() {
        return "swordsman";
    }

    @Override public String title() {
        return "Swordsman Skill Tree";
    }

    @Override public String rootId() {
        return SwordsmanSkills.ROOT;
    }

    @Override public ClassTreeSkill[] skills() {
        return SwordsmanSkill.values();
    }

    @Override public boolean hasRoot(ServerPlayer player) {
        return SwordsmanSkills.hasPuffishRoot(player);
    }

    @Override public CompoundTag progression(ServerPlayer player) {
        return SwordsmanState.progression(player);
    }

    /**
     * Only drops stored ranks. Unlike SwordsmanProgression.reset, it leaves runtime clearing and
     * cache refresh to clearRuntime and progressionChanged.
     */
    @Override public void clearProgression(ServerPlayer player) {
        SwordsmanState.clearProgression(player);
    }

    /**
     * Marking dirty and then reading rebuilds the snapshot at once, letting SwordsmanRuntime react
     * within this call.
     */
    @Override public void progressionChanged(ServerPlayer player) {
        SwordsmanSkills.markDirty(player);
        SwordsmanSkills.get(player);
    }

    @Override public void clearRuntime(ServerPlayer player) {
        SwordsmanRuntime.clearForProgressionReset(player);
    }

    @Override
    public String displayEffect(ClassTreeSkill skill,
                                int rank, String specializationId) {
        if (skill != SwordsmanSkill.SPECIALIZATION_MASTERY) {
            return skill.effectAt(rank);
        }
        // Only Specialization Mastery text depends on the chosen specialization id, and any id
        // outside the three cases gets the generic line. A null id throws, because a switch on a
        // String rejects null.
        return switch (specializationId) {
            case "berserker" -> "Harvest lasts 17 seconds instead of 12.";
            case "duelist" -> "Post-parry regeneration increases from II to III.";
            case "sword_master" -> "Stack decay slows to one every 5 seconds and gains a sixth protection stack.";
            default -> "Upgrades whichever specialization you select.";
        };
    }
}
