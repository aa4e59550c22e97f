/*
 * Drives a booted game as a Mage and checks what each tree skill changes: mana, spell power, cast
 * time, cooldowns, armor, temporary health, movement speed, parries, the HUD and the admin
 * commands. Each test builds one Boot through mage(), which buys the listed skills and runs a
 * one-tick wait before anything is read. It then feeds scripted inputs (commands, waits, key
 * presses) and reads results from the player's MagicData and attributes. Each Boot is closed by
 * try-with-resources, so no state carries from one test into the next.
 */
package io.github.galsario.soulrisecore.combat.mage;

import static io.github.galsario.soulrisecore.combat.mage.MageSkill.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.hud.ClientClassHudState;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class MageCombatTest {

    // Normal difficulty, the Mage class root (its rewards add the class tag, +5% speed and -4 max health), 14 tree points, then the skills bought.
    private static Boot mage(MageSkill... skills) {
        // Skills are bought one at a time, in the order given. A refused purchase fails the test,
        // with the skill's id as the message.
        Boot boot = new Boot().withClass("mage_root");
        for (MageSkill skill : skills)
            assertTrue(ClassTreeProgression.purchase(boot.host.player, MageTreeDefinition.INSTANCE, skill).success(), skill.id());
        return boot.input("wait 1");
    }

    private static MagicData magic(Boot boot) {
        return MagicData.getPlayerMagicData(boot.host.player);
    }

    /**
     * Collects every non-player living entity within 16 blocks around the player. Tests that
     * summon a single zombie take get(0) as that zombie.
     */
    private static List<LivingEntity> mobs(Boot boot) {
        ServerPlayer p = boot.host.player;
        return p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82377_(16, 16, 16), e -> !(e instanceof Player));
    }

    /**
     * Reads the player's current value for an attribute, which is the total the expected numbers
     * below are compared against.
     */
    private static double attr(Boot boot, net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return boot.host.player.m_21133_(attribute);
    }

    @Test
    void magicalPotentialRaisesManaAndSpellPowerAndManaReachesTheClient() {
        try (Boot boot = mage(MAGICAL_POTENTIAL)) {
            assertEquals(110.0, attr(boot, AttributeRegistry.MAX_MANA.get()), 1e-6);
            assertEquals(1.15, attr(boot, AttributeRegistry.SPELL_POWER.get()), 1e-6);
            boot.input("/cast @s irons_spellbooks:firebolt");
            // No wait comes before this cast, so 85 is 15 below 100 rather than below the 110 cap.
            assertEquals(85.0F, magic(boot).getMana());
            // The same 85 is asserted on the client player's MagicData, which shows the mana
            // change reached the client.
            assertEquals(85.0F, MagicData.getPlayerMagicData(boot.host.client.f_91074_).getMana());
        }
    }

    @Test
    void castsAreCheaperFasterAndShorterCooledAndAHeavyHitGivesEtherealStep() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD, CRITICAL_THINKING, MAXIMUM_MANA_OUTPUT, SIX_EYES,
                ALWAYS_READY, ETHEREAL_STEP)) {
            boot.input("wait 100", "/summon minecraft:zombie", "/cast @s irons_spellbooks:firebolt");
            // Six Eyes 70% and Always Ready 80% of 15 mana; cooldown 80% of 30 ticks; the bolt hit the zombie.
            assertEquals(101.0F, magic(boot).getMana());
            assertEquals(24, magic(boot).getPlayerCooldowns().getSpellCooldowns().get("irons_spellbooks:firebolt").getSpellCooldown());
            LivingEntity zombie = mobs(boot).get(0);
            assertTrue(zombie.m_21223_() < zombie.m_21233_());
            // Before any heavy hit the speed is the root's 0.105.
            assertEquals(0.105, attr(boot, Attributes.f_22279_), 1e-6);
            boot.input("/cast @s irons_spellbooks:fireball");
            assertEquals(32, magic(boot).getCastDuration());
            boot.input("wait 32");
            // Once the 32-tick fireball finishes, speed is 15% higher: 0.105 x 1.15 = 0.12075.
            assertEquals(0.105 * 1.15, attr(boot, Attributes.f_22279_), 1e-6);
        }
    }

    @Test
    void readerModesShapeCastTimeDamageSummonsAndHealing() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD, CRITICAL_THINKING, MAXIMUM_MANA_OUTPUT, READER)) {
            boot.input("/summon minecraft:zombie", "key class_ability", "/cast @s irons_spellbooks:fireball");
            assertEquals(8, magic(boot).getCastDuration());
            boot.input("wait 8");
            // Silent: half of 12 * 1.25 spell power, less the zombie's 2 armor.
            assertEquals(25.0F - 7.38F, mobs(boot).get(0).m_21223_(), 0.01F);
            // The fireball's cooldown in Silent mode reads 320.
            assertEquals(320, magic(boot).getPlayerCooldowns().getSpellCooldowns().get("irons_spellbooks:fireball").getSpellCooldown());
            boot.input("key sneak 3", "key class_ability", "/cast @s irons_spellbooks:raise_dead");
            assertEquals(60, magic(boot).getCastDuration());
            boot.input("wait 60");
            // max() over every nearby mob makes sure the original zombie, with its 25 max health,
            // cannot hide the summons' value.
            assertEquals(37.5F, mobs(boot).stream().mapToDouble(LivingEntity::m_21233_).max().orElse(0), 1e-4);
            boot.input("wait 20", "/damage @s 10 minecraft:generic", "key class_ability", "/cast @s irons_spellbooks:heal");
            // Silent heal: half of 6 * 1.15 on 16 - 10 health (Output is off below 60% mana).
            assertEquals(9.45F, boot.host.player.m_21223_(), 1e-4);
        }
    }

    @Test
    void manaThresholdsDriveOutputSecondWindCriticalCastAndTheReinforcementFloor() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD, CRITICAL_THINKING, MAXIMUM_MANA_OUTPUT,
                MANA_REINFORCEMENT, SECOND_WIND)) {
            // wait 100 fills mana to the 110 cap before the damage and the level-7 fireball.
            boot.input("wait 100", "/damage @s 15 minecraft:generic", "/cast @s irons_spellbooks:fireball 7");
            // At full mana, spell power is 1.25, which is 0.10 above Magical Potential's 1.15.
            assertEquals(1.25, attr(boot, AttributeRegistry.SPELL_POWER.get()), 1e-6);
            assertEquals(36, magic(boot).getCastDuration());
            boot.input("wait 36");
            // 110 mana spent to 0, crossing 20%: Second Wind restores 10% of 110.
            assertEquals(11.0F, magic(boot).getMana(), 1.2F);
            // With mana near 11 of 110, spell power falls back to 1.15.
            assertEquals(1.15, attr(boot, AttributeRegistry.SPELL_POWER.get()), 1e-6);
            boot.input("key class_ability");
            // Pressing the ability at this low mana leaves reinforcement off.
            assertFalse(MageState.get(boot.host.player).m_128471_("reinforcement_active"));
        }
    }

    @Test
    void manaShieldBreaksIntoTemporaryHealthAndReinforcementTogglesWithItsCooldown() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD, CRITICAL_THINKING, MAXIMUM_MANA_OUTPUT, MANA_REINFORCEMENT)) {
            ServerPlayer player = boot.host.player;
            // The 2 armor is present before the shield is hit, and becomes 0 once the shield
            // breaks.
            assertEquals(2.0, attr(boot, Attributes.f_22284_), 1e-6);
            boot.input("/damage @s 6 minecraft:generic");
            // 16 - 6 = 10: the shield's 2 armor does not reduce generic damage.
            assertEquals(10.0F, player.m_21223_());
            assertEquals(2.0F, player.m_6103_());
            assertEquals(0.0, attr(boot, Attributes.f_22284_), 1e-6);
            boot.input("wait 10", "key class_ability", "/damage @s 10 minecraft:generic");
            // Reinforcement takes a fifth off (8), its 12 armor does not stop generic damage, the 2 temporary HP absorb 2.
            assertEquals(12.0, attr(boot, Attributes.f_22284_), 1e-6);
            assertEquals(0.0F, player.m_6103_());
            assertEquals(4.0F, player.m_21223_());
            // Off (cooldown starts), then refused inside the cooldown.
            boot.input("key class_ability", "key class_ability");
            assertFalse(MageState.get(player).m_128471_("reinforcement_active"));
            // Only the reinforcement's 12 armor is removed here, and the broken shield adds none,
            // so armor reads 0.
            assertEquals(0.0, attr(boot, Attributes.f_22284_), 1e-6);
        }
    }

    @Test
    void reinforcementParryCancelsAHitAndTheHudShowsMana() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD, CRITICAL_THINKING, MAXIMUM_MANA_OUTPUT, MANA_REINFORCEMENT)) {
            boot.input("/summon minecraft:zombie", "key use", "/damage @s 5 minecraft:mob_attack by minecraft:zombie");
            float health = boot.host.player.m_21223_();
            assertTrue(health < 20.0F);
            boot.input("/give @s minecraft:iron_sword", "wait 10", "key use", "/damage @s 5 minecraft:mob_attack by minecraft:zombie");
            // After the sword is given and a 10-tick wait, the parried hit leaves health at the
            // recorded value.
            assertEquals(health, boot.host.player.m_21223_());
            assertTrue(boot.output().contains("[Sound] soulrise_core:parry_success"));
            boot.input("key class_ability", "wait 1");
            int percent = ClientClassHudState.get().mageManaPercent();
            // The HUD percent is the server mana over the 110 cap, rounded. For example, 55 mana
            // gives 50.
            assertEquals(Math.round(magic(boot).getMana() / 110.0F * 100.0F), percent);
            assertTrue(boot.host.client.lastFrame().texts().contains("REINFORCEMENT ACTIVE  |  " + percent + "% MANA"),
                    String.valueOf(boot.host.client.lastFrame().texts()));
        }
    }

    @Test
    void commandsPrintStatusAndResetRuntimeAndProgression() {
        try (Boot boot = mage(MAGICAL_POTENTIAL, MANA_SHIELD)) {
            boot.input("/damage @s 4 minecraft:generic", "/soulrise_mage status");
            // points reads 14/2/12, because the two skills bought took 2 of the 14 points.
            assertTrue(boot.output().contains("[SoulRise] Mage root=true points=14/2/12 potential=1 shield=1"), boot.output());
            // A 4-damage hit was enough to break the shield, which started its 20 s cooldown and
            // left 2 temporary health.
            assertTrue(boot.output().contains("ShieldCD=20.0s TempHP=2.0"), boot.output());
            boot.input("/soulrise_mage reset");
            assertTrue(boot.output().contains("[SoulRise] Mage temporary state and cooldowns reset."));
            assertEquals(0.0F, boot.host.player.m_6103_());
            // reset clears the temporary health and brings back the shield's 2 armor.
            assertEquals(2.0, attr(boot, Attributes.f_22284_), 1e-6);
            boot.input("/soulrise_mage reset_progression", "/soulrise_mage status");
            assertTrue(boot.output().contains("[SoulRise] Mage progression and runtime reset."));
            assertTrue(boot.output().contains("points=14/0/14 potential=0 shield=0"), boot.output());
            // Only output after the reset message is searched, so the earlier status line, with
            // its 110 mana, cannot match.
            String after = boot.output().substring(boot.output().indexOf("Mage progression and runtime reset."));
            assertTrue(after.contains("Mana=100.0/100.0") && after.contains("Always=false"), after); // full mana, no Always Ready
            // With Magical Potential no longer owned, max mana goes back to 100.
            assertEquals(100.0, attr(boot, AttributeRegistry.MAX_MANA.get()), 1e-6);
        }
    }
}
