/*
 * Keeps the client's latest class tree progress in a single static snapshot that ClassTreeScreen
 * reads on every draw. accept replaces the snapshot from a ClassTreeDataPacket, starts a 2.5
 * second message window, and may open the tree screen. Snapshot answers questions about rank,
 * specialization and locks by matching skills against the definition's skill order.
 */
package io.github.galsario.soulrisecore.client.tree;

import io.github.galsario.soulrisecore.network.ClassTreeDataPacket;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeDefinition;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeRegistry;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeSkill;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

public final class ClientClassTreeState {
    /**
     * Starts as EMPTY, with no definition, zero points and no ranks, until the first packet
     * arrives.
     */
    private static Snapshot snapshot = Snapshot.EMPTY;
    /**
     * Wall clock time in milliseconds until which the snapshot's message may be shown.
     */
    private static long messageUntil;

    private ClientClassTreeState() {
    }

    public static void accept(ClassTreeDataPacket packet) {
        ClassTreeDefinition definition = ClassTreeRegistry.byId(packet.classId()).orElse(null);
        // A packet for an unknown class id is ignored and the previous snapshot stays in place.
        if (definition == null) {
            return;
        }
        snapshot = new Snapshot(
                definition,
                packet.earnedPoints(),
                packet.spentPoints(),
                packet.availablePoints(),
                packet.respecRemaining(),
                Arrays.copyOf(packet.ranks(), packet.ranks().length),
                packet.message());
        // The timer restarts only for a non-blank message, and showMessage also checks for a blank
        // message.
        if (!packet.message().isBlank()) {
            messageUntil = System.currentTimeMillis() + 2500L;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The screen is opened only when the packet asks for it and the current screen is not
        // already a tree screen for the same definition object.
        if (packet.open()
                && (!(minecraft.f_91080_ instanceof ClassTreeScreen screen)
                || screen.definition() != definition)) {
            minecraft.m_91152_(new ClassTreeScreen(definition));
        }
    }

    public static Snapshot get() {
        return snapshot;
    }

    public static boolean showMessage() {
        return !snapshot.message().isBlank()
                && System.currentTimeMillis() < messageUntil;
    }

    public record Snapshot(
            ClassTreeDefinition definition,
            int earned,
            int spent,
            int available,
            int respecRemaining,
            int[] ranks,
            String message) {
        /**
         * Used before any packet arrives; its null definition makes rank return 0 and
         * specialization return null.
         */
        static final Snapshot EMPTY = new Snapshot(null, 0, 0, 0, 0, new int[0], "");

        public int rank(ClassTreeSkill skill) {
            ClassTreeSkill[] skills = definition == null ? new ClassTreeSkill[0] : definition.skills();
            // Ranks are matched by position with the definition's skills, so a skill missing from
            // the definition or beyond the ranks array counts as rank 0.
            for (int index = 0; index < skills.length && index < ranks.length; index++) {
                if (skills[index].id().equals(skill.id())) {
                    return ranks[index];
                }
            }
            return 0;
        }

        public ClassTreeSkill specialization() {
            if (definition == null) {
                return null;
            }
            // The first specialization skill in definition order that has any rank is the chosen
            // one.
            for (ClassTreeSkill skill : definition.skills()) {
                if (skill.specialization() && rank(skill) > 0) {
                    return skill;
                }
            }
            return null;
        }

        public int rowTwoPoints() {
            if (definition == null) {
                return 0;
            }
            return Arrays.stream(definition.skills())
                    .filter(skill -> skill.row() == 2)
                    .mapToInt(this::rank)
                    .sum();
        }

        /**
         * Returns an empty string when the skill can be bought. Otherwise it returns the first
         * reason that fails, in this order: maximum rank, the row 1 prerequisite, the row 2 spend
         * and exclusivity for row 3, a chosen specialization for row 4, and then available points.
         */
        public String lockReason(ClassTreeSkill skill) {
            int rank = rank(skill);
            int maxRank = definition.maxRank(skill, specialization() == null ? "" : specialization().id());
            if (rank >= maxRank) {
                return "Maximum rank reached.";
            }
            // Any row 1 skill with at least one rank unlocks the rows below it.
            if (skill.row() > 1 && Arrays.stream(definition.skills())
                    .filter(candidate -> candidate.row() == 1)
                    .noneMatch(candidate -> rank(candidate) > 0)) {
                return "Requires the row 1 skill.";
            }
            if (skill.row() == 3) {
                // For example, a row 3 skill with two points spent across row 2 is refused here.
                if (rowTwoPoints() < 3) {
                    return "Spend 3 points in row 2 first.";
                }
                ClassTreeSkill selected = specialization();
                if (selected != null && selected != skill) {
                    return "Excluded by " + selected.title() + ".";
                }
            }
            if (skill.row() == 4 && specialization() == null) {
                return "Choose one specialization first.";
            }
            // The cost check comes last, so a skill that is structurally locked never shows a
            // points message.
            if (available < skill.cost()) {
                return "Need " + skill.cost() + " available point"
                        + (skill.cost() == 1 ? "." : "s.");
            }
            return "";
        }
    }
}
