/*
 * Connects tree state to the player's client. A purchase request resolves the active tree and
 * skill, runs the purchase, then replies with a data packet carrying ranks, earned, spent and
 * available points, remaining respecs and a status message.
 */
package io.github.galsario.soulrisecore.progression.tree;

import io.github.galsario.soulrisecore.network.ClassTreeDataPacket;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.ClassRespecService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class ClassTreeService {
    private ClassTreeService() {}

    public static void send(ServerPlayer player, boolean open, String message) {
        // Sends nothing when the player has no active tree.
        ClassTreeRegistry.active(player).ifPresent(definition -> send(player, definition, open, message));
    }

    public static void send(ServerPlayer player, ClassTreeDefinition definition, boolean open, String message) {
        CompoundTag ranksTag = definition.progression(player);
        ClassTreeSkill[] skills = definition.skills();
        // ranks[i] belongs to skills()[i], in the definition's own order, and each value is
        // clamped by rank().
        int[] ranks = new int[skills.length];
        for (int index = 0; index < skills.length; index++) {
            ranks[index] = ClassTreeProgression.rank(ranksTag, skills[index]);
        }
        CoreNetwork.sendToPlayer(player, new ClassTreeDataPacket(open, definition.id(),
                ClassTreeProgression.earnedPoints(player),
                ClassTreeProgression.spentPoints(player, definition),
                ClassTreeProgression.availablePoints(player, definition),
                ClassRespecService.remaining(player), ranks, message));
    }

    /**
     * Returns without replying when there is no active tree. An unknown skill id gets an "Unknown
     * skill." reply, and otherwise the purchase result message is sent. Both replies set open to
     * false.
     */
    public static void purchase(ServerPlayer player, String skillId) {
        ClassTreeDefinition definition = ClassTreeRegistry.active(player).orElse(null);
        if (definition == null) return;
        ClassTreeSkill skill = definition.skill(skillId).orElse(null);
        if (skill == null) {
            send(player, definition, false, "Unknown skill.");
            return;
        }
        ClassTreeProgression.PurchaseResult result = ClassTreeProgression.purchase(player, definition, skill);
        send(player, definition, false, result.message());
    }
}
