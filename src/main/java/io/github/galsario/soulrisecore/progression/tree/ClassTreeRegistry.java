/*
 * Holds the fixed list of five class trees and finds a player's active tree or a tree by id.
 */
package io.github.galsario.soulrisecore.progression.tree;

import io.github.galsario.soulrisecore.combat.assassin.AssassinTreeDefinition;
import io.github.galsario.soulrisecore.combat.guardian.GuardianTreeDefinition;
import io.github.galsario.soulrisecore.combat.mage.MageTreeDefinition;
import io.github.galsario.soulrisecore.combat.marksman.MarksmanTreeDefinition;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanTreeDefinition;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class ClassTreeRegistry {
    /**
     * List order sets priority: if a player holds several roots, active returns the earliest tree
     * in this list.
     */
    private static final List<ClassTreeDefinition> DEFINITIONS = List.of(
            SwordsmanTreeDefinition.INSTANCE,
            GuardianTreeDefinition.INSTANCE,
            AssassinTreeDefinition.INSTANCE,
            MarksmanTreeDefinition.INSTANCE,
            MageTreeDefinition.INSTANCE
    );

    private ClassTreeRegistry() {}

    /**
     * Empty when the player holds no tree's root; hasRoot is called on each tree in list order
     * until one matches.
     */
    public static Optional<ClassTreeDefinition> active(ServerPlayer player) {
        return DEFINITIONS.stream()
                .filter(definition -> definition.hasRoot(player))
                .findFirst();
    }

    /**
     * Exact, case-sensitive id match; empty for unknown ids.
     */
    public static Optional<ClassTreeDefinition> byId(String id) {
        return DEFINITIONS.stream().filter(definition -> definition.id().equals(id)).findFirst();
    }
}
