/*
 * Spends earned class-tree points on skills whose ranks are stored in each tree's progression tag.
 * Spent points are recomputed from ranks times costs, and available points are earned minus spent.
 * A purchase passes root, rank-limit, row-gate and point checks before one rank is written. The
 * chosen specialization is derived from which specialization skills hold ranks.
 */
package io.github.galsario.soulrisecore.progression.tree;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ClassTreeProgression {
    public static final ResourceLocation CATEGORY_ID = new ResourceLocation("soulrise", "class_tree");

    private ClassTreeProgression() {}

    public static int earnedPoints(ServerPlayer player) {
        return ClassTreePointLedger.earnedPoints(player);
    }

    /**
     * Uses clamped ranks; rank 2 of a cost-2 skill plus rank 1 of a cost-1 skill spends 5.
     */
    public static int spentPoints(ServerPlayer player, ClassTreeDefinition definition) {
        CompoundTag ranks = definition.progression(player);
        int spent = 0;
        for (ClassTreeSkill skill : definition.skills()) {
            spent += rank(ranks, skill) * skill.cost();
        }
        return spent;
    }

    public static int availablePoints(ServerPlayer player, ClassTreeDefinition definition) {
        // Floors at 0, so spent above earned yields 0 rather than a negative count.
        return Math.max(0, earnedPoints(player) - spentPoints(player, definition));
    }

    public static int rank(ServerPlayer player, ClassTreeDefinition definition, ClassTreeSkill skill) {
        return rank(definition.progression(player), skill);
    }

    public static int rank(CompoundTag ranks, ClassTreeSkill skill) {
        // Clamps the value stored under the skill id to 0..maxRank, so out-of-range entries cannot
        // inflate ranks or spent points.
        return Math.max(0, Math.min(skill.maxRank(), ranks.m_128451_(skill.id())));
    }

    /**
     * Checks run in this order: root owned, rank below the limit for the current specialization,
     * row gate, then enough points. Only after all of them pass is the rank raised by one in the
     * tag and the change signalled.
     */
    public static PurchaseResult purchase(ServerPlayer player, ClassTreeDefinition definition, ClassTreeSkill skill) {
        if (!definition.hasRoot(player)) return PurchaseResult.fail("Select " + definition.title() + " first.");
        CompoundTag ranks = definition.progression(player);
        int currentRank = rank(ranks, skill);
        ClassTreeSkill selected = selectedSpecialization(definition, ranks);
        String specializationId = selected == null ? "" : selected.id();
        if (currentRank >= definition.maxRank(skill, specializationId)) {
            return PurchaseResult.fail("This skill is already at maximum rank.");
        }

        String gate = gateFailure(definition, ranks, skill);
        if (gate != null) return PurchaseResult.fail(gate);
        if (availablePoints(player, definition) < skill.cost()) {
            return PurchaseResult.fail("Not enough class-tree points.");
        }

        ranks.m_128405_(skill.id(), currentRank + 1);
        definition.progressionChanged(player);
        return PurchaseResult.purchased();
    }

    /**
     * Null means allowed, otherwise it returns the message. Row 1 is always open and row 2 needs
     * any row 1 rank. Row 3 needs 3 summed row 2 ranks (ranks 2 and 1 suffice) and no other
     * selected specialization. Higher rows need exactly one selected specialization.
     */
    public static String gateFailure(ClassTreeDefinition definition, CompoundTag ranks, ClassTreeSkill skill) {
        if (skill.row() == 1) return null;
        boolean rowOneLearned = Arrays.stream(definition.skills())
                .filter(candidate -> candidate.row() == 1)
                .anyMatch(candidate -> rank(ranks, candidate) > 0);
        if (!rowOneLearned) return "Requires the row 1 skill.";
        if (skill.row() == 2) return null;

        int rowTwoPoints = Arrays.stream(definition.skills())
                .filter(candidate -> candidate.row() == 2)
                .mapToInt(candidate -> rank(ranks, candidate))
                .sum();
        ClassTreeSkill selected = selectedSpecialization(definition, ranks);
        if (skill.row() == 3) {
            if (rowTwoPoints < 3) return "Spend 3 points in row 2 first.";
            if (selected != null && selected != skill) return "Another specialization is already selected.";
            return null;
        }
        if (selected == null) return "Choose one specialization first.";
        return null;
    }

    /**
     * Returns the single specialization skill with a rank above 0, or null when there are none or
     * more than one.
     */
    public static ClassTreeSkill selectedSpecialization(ClassTreeDefinition definition, CompoundTag ranks) {
        ClassTreeSkill selected = null;
        for (ClassTreeSkill skill : definition.skills()) {
            if (!skill.specialization() || rank(ranks, skill) <= 0) continue;
            if (selected != null) return null;
            selected = skill;
        }
        return selected;
    }

    public static void reset(ServerPlayer player, ClassTreeDefinition definition) {
        // Stored ranks are cleared before runtime state, and the change notice comes last so it
        // follows the cleared data.
        definition.clearProgression(player);
        definition.clearRuntime(player);
        definition.progressionChanged(player);
    }

    public record PurchaseResult(boolean success, String message) {
        static PurchaseResult purchased() {
            return new PurchaseResult(true, "Purchased.");
        }

        static PurchaseResult fail(String message) {
            return new PurchaseResult(false, message);
        }
    }
}
