/*
 * Describes one class skill tree: its id, title, root and skills, plus per-player hooks for root
 * ownership, the stored rank tag, clearing, and change notice, with defaults for skill lookup and
 * specialization-aware effect text and rank limits.
 */
package io.github.galsario.soulrisecore.progression.tree;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public interface ClassTreeDefinition {
    String id();
    String title();
    String rootId();
    ClassTreeSkill[] skills();

    boolean hasRoot(ServerPlayer player);
    CompoundTag progression(ServerPlayer player);
    void clearProgression(ServerPlayer player);
    void progressionChanged(ServerPlayer player);
    void clearRuntime(ServerPlayer player);

    /**
     * Linear scan of skills(); returns the first skill whose id matches exactly, or empty if none
     * does.
     */
    default Optional<ClassTreeSkill> skill(String id) {
        return Arrays.stream(skills()).filter(skill -> skill.id().equals(id)).findFirst();
    }

    default String displayEffect(ClassTreeSkill skill, int rank, String specializationId) {
        return skill.effectAt(rank);
    }

    default int maxRank(ClassTreeSkill skill, String specializationId) {
        return skill.maxRank();
    }
}
