// Stand-in for Better Combat's TargetHelper: how an attacker relates to a target.
package net.bettercombat.logic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class TargetHelper {
    private TargetHelper() {
    }

    public enum Relation { FRIENDLY, NEUTRAL, HOSTILE }

    /**
     * A tamed animal falls to the Enemy check or NEUTRAL here, while Better Combat judges a tamed
     * pet by its owner's relation to the attacker.
     */
    public static Relation getRelation(Player attacker, Entity target) {
        if (attacker == target) return Relation.FRIENDLY;
        if (target instanceof Player other) return attacker.m_7099_(other) ? Relation.HOSTILE : Relation.FRIENDLY;
        if (target instanceof Enemy) return Relation.HOSTILE;
        return Relation.NEUTRAL;
    }
}
