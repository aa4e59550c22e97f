/*
 * Spends class-tree points on Swordsman skills, storing each skill's rank as an int under its id
 * in the progression compound from SwordsmanState. Earned points come from ClassTreePointLedger.
 * Spent points are recomputed from stored ranks times cost, so there is no separate spent counter
 * to keep in step. purchase checks root, max rank, row gate and budget in that order, raises the
 * rank, then marks SwordsmanSkills dirty and reads it again.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import io.github.galsario.soulrisecore.progression.tree.ClassTreePointLedger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class SwordsmanProgression {
    private SwordsmanProgression() {
    }

    public static int earnedPoints(ServerPlayer player) {
        return ClassTreePointLedger.earnedPoints(player);
    }

    public static int spentPoints(ServerPlayer player) {
        CompoundTag ranks = SwordsmanState.progression(player);
        int spent = 0;
        for (SwordsmanSkill skill : SwordsmanSkill.values()) {
            // Example: Good Timing at rank 2 (cost 1) plus Duelist at rank 1 (cost 3) gives 2 + 3
            // = 5 spent.
            spent += rank(ranks, skill) * skill.cost();
        }
        return spent;
    }

    public static int availablePoints(ServerPlayer player) {
        // Clamped so that fewer earned than spent points reads as 0, not a negative budget.
        return Math.max(0, earnedPoints(player) - spentPoints(player));
    }

    public static int rank(ServerPlayer player, SwordsmanSkill skill) {
        return rank(SwordsmanState.progression(player), skill);
    }

    static int rank(CompoundTag ranks, SwordsmanSkill skill) {
        // Stored values are clamped into 0..maxRank, so 7 for Good Timing reads as 3 and -2 reads
        // as 0.
        return Math.max(0, Math.min(skill.maxRank(), ranks.m_128451_(skill.id())));
    }

    public static PurchaseResult purchase(ServerPlayer player, SwordsmanSkill skill) {
        SwordsmanSkills.Snapshot current = SwordsmanSkills.get(player);
        if (!current.root()) {
            return PurchaseResult.fail("Select Swordsman first.");
        }
        CompoundTag ranks = SwordsmanState.progression(player);
        int rank = rank(ranks, skill);
        if (rank >= skill.maxRank()) {
            return PurchaseResult.fail("This skill is already at maximum rank.");
        }
        String gate = gateFailure(current, skill);
        if (gate != null) {
            return PurchaseResult.fail(gate);
        }
        if (availablePoints(player) < skill.cost()) {
            return PurchaseResult.fail("Not enough class-tree points.");
        }
        ranks.m_128405_(skill.id(), rank + 1);
        SwordsmanSkills.markDirty(player);
        // Reading right after marking dirty rebuilds the snapshot now, so the runtime reacts to
        // the new rank during the purchase call.
        SwordsmanSkills.get(player);
        return PurchaseResult.purchased();
    }

    /**
     * Returns null when the skill may be bought, otherwise the message to show. Row 1 is always
     * open. Every higher row needs Refined Reaction. Row 3 needs three row-two points and allows
     * only the specialization already chosen. Any other row needs a chosen specialization.
     */
    public static String gateFailure(SwordsmanSkills.Snapshot current, SwordsmanSkill skill) {
        if (skill.row() == 1) {
            return null;
        }
        if (!current.refinedReaction()) {
            return "Requires Refined Reaction.";
        }
        if (skill.row() == 2) {
            return null;
        }
        if (skill.row() == 3) {
            if (current.rowTwoPoints() < 3) {
                return "Spend 3 points in row 2 first.";
            }
            if (current.hasSpecialization()) {
                return current.specialization().skill() == skill ? null : "Another specialization is already selected.";
            }
            return null;
        }
        if (!current.hasSpecialization()) {
            return "Choose one specialization first.";
        }
        return null;
    }

    /**
     * Order matters: stored ranks and runtime state are cleared first, and the final read then
     * rebuilds the snapshot as EMPTY-like ranks.
     */
    public static void reset(ServerPlayer player) {
        SwordsmanState.clearProgression(player);
        SwordsmanRuntime.clearForProgressionReset(player);
        SwordsmanSkills.markDirty(player);
        SwordsmanSkills.get(player);
    }

    static void clearStored(ServerPlayer player) {
        SwordsmanState.clearProgression(player);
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
