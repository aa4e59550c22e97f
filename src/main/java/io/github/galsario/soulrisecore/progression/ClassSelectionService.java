/*
 * Handles the one-time choice of a class by unlocking that class's root skill in the shared skills
 * category whose id is SwordsmanSkills.CATEGORY_ID. A class counts as chosen once any class root
 * there is unlocked; that blocks a second selection and is what ClassRespecService checks. After a
 * successful unlock, the chosen class's skill state is marked dirty and its tree is sent. Each
 * failure is reported back through a ClassSelectionStatePacket that carries the message.
 */
package io.github.galsario.soulrisecore.progression;

import io.github.galsario.soulrisecore.combat.assassin.AssassinSkills;
import io.github.galsario.soulrisecore.combat.guardian.GuardianSkills;
import io.github.galsario.soulrisecore.combat.mage.MageSkills;
import io.github.galsario.soulrisecore.combat.marksman.MarksmanSkills;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanSkills;
import io.github.galsario.soulrisecore.network.ClassSelectionStatePacket;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeService;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;

public final class ClassSelectionService {
    private ClassSelectionService() {
    }

    /**
     * Sends the selection-state packet with its first flag set and an empty message.
     */
    public static void open(ServerPlayer player) {
        CoreNetwork.sendToPlayer(player, new ClassSelectionStatePacket(true, false, ""));
    }

    /**
     * Scans every SoulRiseClass root in that category. A missing category or no unlocked root
     * gives false.
     */
    public static boolean hasChosenClass(ServerPlayer player) {
        Category category = SkillsAPI.getCategory(SwordsmanSkills.CATEGORY_ID).orElse(null);
        if (category == null) {
            return false;
        }

        for (SoulRiseClass choice : SoulRiseClass.values()) {
            Skill skill = category.getSkill(choice.rootId()).orElse(null);
            if (skill != null && skill.getState(player) == Skill.State.UNLOCKED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order: the category exists and is unlocked for the player, no class is
     * chosen yet, and the root is affordable. Each failed check sends its own message and stops.
     */
    public static void select(ServerPlayer player, SoulRiseClass choice) {
        Category category = SkillsAPI.getCategory(SwordsmanSkills.CATEGORY_ID).orElse(null);
        if (category == null || !category.isUnlocked(player)) {
            sendFailure(player, "Class selection is not available.");
            return;
        }
        if (hasChosenClass(player)) {
            sendFailure(player, "A class is already selected.");
            return;
        }

        Skill skill = category.getSkill(choice.rootId()).orElse(null);
        if (skill == null || skill.getState(player) != Skill.State.AFFORDABLE) {
            sendFailure(player, "This class root is not currently available.");
            return;
        }

        // The state is read again after unlock, so a refused unlock is reported rather than
        // treated as success.
        skill.unlock(player);
        if (skill.getState(player) != Skill.State.UNLOCKED) {
            sendFailure(player, "The server rejected this class selection.");
            return;
        }

        // Refresh the chosen class's skill state and send its tree.
        if (choice == SoulRiseClass.SWORDSMAN) {
            SwordsmanSkills.markDirty(player);
            ClassTreeService.send(player, true, "Swordsman selected.");
        } else if (choice == SoulRiseClass.GUARDIAN) {
            GuardianSkills.markDirty(player);
            ClassTreeService.send(player, true, "Guardian selected.");
        } else if (choice == SoulRiseClass.ASSASSIN) {
            AssassinSkills.markDirty(player);
            ClassTreeService.send(player, true, "Assassin selected.");
        } else if (choice == SoulRiseClass.MARKSMAN) {
            MarksmanSkills.markDirty(player);
            ClassTreeService.send(player, true, "Marksman selected.");
        } else if (choice == SoulRiseClass.MAGE) {
            MageSkills.markDirty(player);
            ClassTreeService.send(player, true, "Mage selected.");
        } else {
            // Classes without their own branch get a notice but no tree, even though their root
            // skill is now unlocked.
            CoreNetwork.sendToPlayer(player, new ClassSelectionStatePacket(false, true,
                    choice.title() + " selected. Its production tree is not available yet."));
        }
    }

    private static void sendFailure(ServerPlayer player, String message) {
        CoreNetwork.sendToPlayer(player, new ClassSelectionStatePacket(false, false, message));
    }
}
