/*
 * Describes one tree skill: row, rank limit, cost, icon, per-rank effect text and specialization
 * flag.
 */
package io.github.galsario.soulrisecore.progression.tree;

public interface ClassTreeSkill {
    String id();
    String title();
    int row();
    int maxRank();
    int cost();
    String icon();
    String effectAt(int rank);
    boolean specialization();
}
