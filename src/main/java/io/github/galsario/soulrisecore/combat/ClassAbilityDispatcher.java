/*
 * Routes a class-ability key press, with its shift state, to the runtime for the player's class
 * tag.
 */
package io.github.galsario.soulrisecore.combat;

import io.github.galsario.soulrisecore.combat.assassin.AssassinRuntime;
import io.github.galsario.soulrisecore.combat.mage.MageRuntime;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanRuntime;

import net.minecraft.server.level.ServerPlayer;

public final class ClassAbilityDispatcher {
    private ClassAbilityDispatcher() {
    }

    /**
     * The branches are checked in order, so a player with several class tags goes to the first
     * match. A player with none of the tags is ignored.
     */
    public static void handle(ServerPlayer player, boolean shiftKey) {
        if (player.m_19880_().contains("soulrise_swordsman")) {
            SwordsmanRuntime.handleClassAbilityInput(player, shiftKey);
        } else if (player.m_19880_().contains("soulrise_assassin")) {
            AssassinRuntime.handleClassAbilityInput(player, shiftKey);
        } else if (player.m_19880_().contains("soulrise_mage")) {
            MageRuntime.handleClassAbilityInput(player, shiftKey);
        }
    }
}
