/*
 * Plays a Swordsman in a booted game and checks parries, counter damage, rank-based
 * specializations, Berserker's Harvest, the wind cut, knockback scaling, the class HUD and the
 * swordsman commands. swordsman() buys the listed skills, gives an iron sword and waits 20 ticks.
 * swing() measures the health one charged attack takes from boot.mob(). line() reads the newest
 * output line with a given prefix, so assertions see the latest status even after several status
 * commands. Expected damage is built with CombatRules from an 8-damage swing and the zombie's 2
 * armor.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import static io.github.galsario.soulrisecore.combat.swordsman.SwordsmanSkill.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;

import java.util.List;

import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class SwordsmanCombatTest {
    /**
     * This hit is a 4-damage mob_attack credited to a zombie. It is the tagged, living melee kind
     * that parryDamageClassifierBranches expects a parry to cancel.
     */
    private static final String ZOMBIE_HIT = "/damage @s 4 minecraft:mob_attack by minecraft:zombie";

    // Normal difficulty, the Swordsman root (its rewards add the class tag, +2 attack damage, +1 armor and -70% max mana), 14 tree
    // points, the skills and a sword (bare attack 3 + iron sword 5 = 8).
    private static Boot swordsman(SwordsmanSkill... skills) {
        Boot boot = new Boot().withClass("swordsman_root");
        // Skills are bought in the order given. A refused purchase fails the test, with the
        // skill's id as the message.
        for (SwordsmanSkill skill : skills) assertTrue(SwordsmanProgression.purchase(boot.host.player, skill).success(), skill.id());
        return boot.input("/give @s minecraft:iron_sword", "wait 20");
    }

    private static float health(Boot boot) {
        return boot.host.player.m_21223_();
    }

    // Health a zombie loses to one charged sword swing.
    private static float swing(Boot boot) {
        float before = boot.mob().m_21223_();
        // The 20-tick wait comes before each attack, so calls made back to back still swing
        // charged.
        boot.input("wait 20", "key attack");
        return before - boot.mob().m_21223_();
    }

    private static String line(Boot boot, String start) {
        String[] lines = boot.output().split("\n");
        // The search runs from the end of the output and returns the newest match. It returns ""
        // when nothing matches, which makes the caller's startsWith or contains assertion fail.
        for (int i = lines.length - 1; i >= 0; i--) if (lines[i].startsWith(start)) return lines[i];
        return "";
    }

    @Test
    void parryCancelsALivingHitAndPlaysFeedback() {
        try (Boot boot = swordsman()) {
            boot.input("/summon minecraft:zombie", "key use", ZOMBIE_HIT);
            assertEquals(20.0F, health(boot));
            assertTrue(boot.output().contains("[Sound] soulrise_core:parry_success"));
            // Health stays at 20 because the parry cancelled the whole hit, and the counter window
            // is now open.
            assertTrue(SwordsmanRuntime.isCounterActive(boot.host.player));
        }
    }

    @Test
    void counterHitDealsMoreAndDirectForceAndBreakDefenseRaiseIt() {
        try (Boot boot = swordsman(REFINED_REACTION, DIRECT_FORCE, DIRECT_FORCE, DIRECT_FORCE, BREAK_DEFENSE, BREAK_DEFENSE, BREAK_DEFENSE)) {
            boot.input("/summon minecraft:zombie");
            // The first swing is 8 x 1.3 = 10.4 against the zombie's full 2 armor.
            assertEquals(CombatRules.m_19272_(8.0F * 1.3F, 2.0F, 0.0F), swing(boot), 1e-3F);
            boot.input("key use", ZOMBIE_HIT);
            // After a parry, the swing is 8 x 1.6 = 12.8 and meets only 2 x 0.2 = 0.4 armor.
            assertEquals(CombatRules.m_19272_(8.0F * 1.6F, 2.0F * 0.2F, 0.0F), swing(boot), 1e-3F);
        }
    }

    @Test
    void specializationsWorkFromTheirRanks() {
        try (Boot boot = swordsman(REFINED_REACTION, GOOD_TIMING, GOOD_TIMING, GOOD_TIMING, DUELIST, RESPONSE_ARMOR, RESPONSE_ARMOR,
                RESPONSE_DASH, RESPONSE_DASH)) {
            // The 12-tick wait after use still falls inside the 0.700 s (14-tick) window, so the
            // hit is parried.
            boot.input("/damage @s 6", "/summon minecraft:zombie", "key use", "wait 12", ZOMBIE_HIT, "/soulrise_swordsman status");
            assertEquals(14.0F, health(boot));
            assertTrue(line(boot, "[CHAT] [SoulRise] parry window").startsWith(
                    "[CHAT] [SoulRise] parry window=0.700s cooldown=4.800s (remaining 2.10s) counter=4.95s"), boot.output());
            // Armor is 7: the root's 1 plus 6 after the parry. After 60 ticks it drops back to 1,
            // and health has climbed from 14 to 16.
            assertEquals(7.0, boot.host.player.m_21133_(Attributes.f_22284_), 1e-6);
            assertEquals(0.13, boot.host.player.m_21133_(Attributes.f_22279_), 1e-6);
            boot.input("wait 60");
            assertEquals(16.0F, health(boot));
            assertEquals(1.0, boot.host.player.m_21133_(Attributes.f_22284_), 1e-6);
        }
        try (Boot boot = swordsman(REFINED_REACTION, DIRECT_FORCE, DIRECT_FORCE, DIRECT_FORCE, SWORD_MASTER).input("/summon minecraft:zombie")) {
            swing(boot);
            swing(boot);
            // The iron sword's 1.6 attack speed is raised 10% after two hits.
            assertEquals(1.6 * 1.10, boot.host.player.m_21133_(Attributes.f_22283_), 1e-6);
        }
    }

    @Test
    void berserkerHarvestShowsTierAndCooldown() {
        try (Boot boot = swordsman(REFINED_REACTION, DIRECT_FORCE, DIRECT_FORCE, DIRECT_FORCE, BERSERKER)) {
            boot.input("/damage @s 6", "key class_ability", "wait 5", "key class_ability");
            assertTrue(boot.output().contains("[ACTION BAR] \u00a7cHARVEST II \u00a77| \u00a7f12s"), boot.output());
            assertTrue(boot.output().contains("[ACTION BAR] \u00a78HARVEST COOLDOWN \u00a77| \u00a7f19.7s"));
        }
    }

    @Test
    void windCutFromAMissedChargedSwingTravelsAndHitsAMob() {
        try (Boot boot = swordsman(REFINED_REACTION, DIRECT_FORCE, DIRECT_FORCE, DIRECT_FORCE, BERSERKER)) {
            boot.input("/summon minecraft:zombie ~ ~ ~6", "key attack");
            // Right after the first swing, the zombie six blocks away is still at full health.
            assertEquals(25.0F, boot.mob().m_21223_());
            boot.input("wait 5", "key attack", "wait 10");
            // A few ticks later it has lost 30% of the 8 x 1.3 swing, reduced by its 2 armor.
            assertEquals(25.0F - CombatRules.m_19272_(8.0F * 1.3F * 0.3F, 2.0F, 0.0F), boot.mob().m_21223_(), 1e-3F);
        }
    }

    @Test
    void knockbackOfAParriedHitIsScaledAndDebugToggles() {
        try (Boot boot = swordsman()) {
            boot.input("/summon minecraft:zombie", "/soulrise_knockback debug on", "/soulrise_knockback test parry", "/soulrise_knockback status");
            assertTrue(line(boot, "[CHAT] [SoulRise] KB events").contains("events=1; last class=soulrise_swordsman, parry=true, Guard=false, "
                    + "multiplier=0.15, original=1.000, pre-Core=1.000, final=0.150"), boot.output());
            boot.input(ZOMBIE_HIT, "/soulrise_knockback debug off", "wait 10", ZOMBIE_HIT, "/soulrise_knockback status");
            assertTrue(line(boot, "[CHAT] [SoulRise] KB events").contains("events=2; last class=soulrise_swordsman, parry=false, Guard=false, "
                    + "multiplier=1.00, original=0.400, pre-Core=0.400, final=0.400"), boot.output());
        }
        // Clicking (320, 300) lands on the difficulty menu's Confirm button (215..425 x 296..316).
        // Then the tank root is unlocked instead.
        try (Boot boot = new Boot().input("click 320 300", "/puffish_skills skills unlock @s soulrise:class_tree tank_root")) {
            boot.input("/summon minecraft:zombie", "/soulrise_knockback debug on", ZOMBIE_HIT, "/soulrise_knockback status");
            // The tank scales the 0.400 knockback by 0.75, giving 0.300.
            assertTrue(line(boot, "[CHAT] [SoulRise] KB events").contains("events=1; last class=soulrise_tank, parry=false, Guard=false, "
                    + "multiplier=0.75, original=0.400, pre-Core=0.400, final=0.300"), boot.output());
        }
    }

    @Test
    void classHudDrawsTheParryCooldown() {
        try (Boot boot = swordsman()) {
            boot.input("/summon minecraft:zombie", "key use", ZOMBIE_HIT, "wait 1");
            assertTrue(boot.host.client.lastFrame().texts().containsAll(List.of("PARRY 8.9s", "COUNTER 2.0s  +30%")),
                    boot.host.client.lastFrame().texts().toString());
        }
    }

    @Test
    void swordsmanCommands() {
        try (Boot boot = new Boot()) {
            // Without the Swordsman class, force_parry is refused with a chat message.
            boot.input("/soulrise_swordsman force_parry");
            assertTrue(boot.output().contains("[CHAT] [SoulRise] Select Swordsman first."));
        }
        try (Boot boot = swordsman(REFINED_REACTION)) {
            boot.input("/summon minecraft:zombie", "/soulrise_swordsman force_parry", ZOMBIE_HIT, "/soulrise_swordsman status");
            assertEquals(20.0F, health(boot));
            // A forced parry shows 0.00 s remaining and a counter of 1.95 s.
            assertTrue(line(boot, "[CHAT] [SoulRise] parry window").contains("(remaining 0.00s) counter=1.95s"), boot.output());
            boot.input("/soulrise_swordsman reset", "/soulrise_swordsman reset_progression", "/soulrise_swordsman status");
            // Resetting progression returns all 14 points: 14 earned, 0 spent, 14 available.
            assertTrue(line(boot, "[CHAT] [SoulRise] root").contains("earned/spent/available=14/0/14 | row1=false"), boot.output());
            assertTrue(line(boot, "[CHAT] [SoulRise] parry window").contains("counter=0.00s"));
        }
    }

    @Test
    void parryWindowCooldownAndMissedParryPenalty() {
        try (Boot boot = swordsman().input("/summon minecraft:zombie")) {
            float plain = swing(boot);
            // The second use comes 10 ticks after the first and does not cancel the hit. The whole
            // 4 goes through 1 armor and is then raised to Normal's 125%.
            boot.input("key use", "wait 10", "key use", ZOMBIE_HIT);
            assertEquals(20.0F - CombatRules.m_19272_(4.0F, 1.0F, 0.0F) * 1.25F, health(boot)); // the full hit through 1 armor, Normal's 125%
            // After the missed parry, a swing deals 70% of the plain swing measured at the start.
            assertEquals(0.7F, swing(boot) / plain, 1e-3F);
        }
    }

    @Test
    void parryDamageClassifierBranches() {
        try (Boot boot = swordsman().input("/summon minecraft:zombie")) {
            String[] parried = {ZOMBIE_HIT, "/damage @s 1 minecraft:generic by minecraft:zombie"}; // tagged; untagged by a living attacker
            String[] taken = {"/damage @s 1", "/damage @s 1 minecraft:magic by minecraft:zombie",
                    "/damage @s 1 minecraft:explosion by minecraft:zombie", "/damage @s 1 minecraft:fell_out_of_world by minecraft:zombie"};
            // Each case forces a parry, applies the hit, then waits 10 ticks so that the next case
            // starts clean.
            for (String hit : parried) assertEquals(20.0F, boot.input("/soulrise_swordsman force_parry", hit, "wait 10").host.player.m_21223_(), hit);
            for (String hit : taken) {
                float before = health(boot);
                assertTrue(boot.input("/soulrise_swordsman force_parry", hit, "wait 10").host.player.m_21223_() < before, hit);
            }
        }
    }
}
