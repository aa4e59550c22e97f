/*
 * Plays the Guardian class. The guardian helper unlocks tank_root with 14 points, buys each listed
 * rank (failing on any refused purchase) and summons a zombie; specialized first buys Prepared
 * Retaliation and three Initiative Transfer ranks. Tests hold sneak to guard, send hits through
 * /damage, and read GuardianState's *_until ticks against now, attribute totals, and the HUD lines
 * of the client's last frame. A long enough guard starts Retaliation, which then runs into its
 * cooldown. Parry, Oathkeeper, Last Wall, Adaptation, Deferred Pain and the row-four skills each
 * hang off that loop or off incoming hits.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import static io.github.galsario.soulrisecore.combat.guardian.GuardianSkill.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;
import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.hud.ClientClassHudState;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class GuardianCombatTest {

    // Normal difficulty, the Guardian class root (its reward adds soulrise_tank), 14 tree points, the skills bought,
    // and a zombie in front of the player.
    private static Boot guardian(GuardianSkill... skills) {
        // withClass unlocks tank_root and earns the points before any purchase.
        Boot boot = new Boot().withClass("tank_root");
        for (GuardianSkill skill : skills)
            assertTrue(ClassTreeProgression.purchase(boot.host.player, GuardianTreeDefinition.INSTANCE, skill).success(), skill.id());
        // The zombie is summoned after the purchases, so every test starts with it in place.
        return boot.input("/summon minecraft:zombie");
    }

    // Prepared Retaliation and 3 row-2 points (Retaliatory Force III) open the specializations.
    private static Boot specialized(GuardianSkill... more) {
        // The four fixed purchases come first, so the specialization passed in more is already
        // open.
        return guardian(Stream.concat(Stream.of(PREPARED_RETALIATION, INITIATIVE_TRANSFER, INITIATIVE_TRANSFER,
                INITIATIVE_TRANSFER), Stream.of(more)).toArray(GuardianSkill[]::new));
    }

    private static CompoundTag state(Boot boot) {
        return GuardianState.get(boot.host.player);
    }

    private static long now(Boot boot) {
        return boot.host.player.m_284548_().m_46467_();
    }

    private static String hit(int amount) {
        // Naming the zombie as attacker makes this a living creature's mob attack. Parry and
        // Adaptation's zombie count rely on that; plain /damage @s is used where no attacker is
        // wanted.
        return "/damage @s " + amount + " minecraft:mob_attack by minecraft:zombie";
    }

    private static double attr(ServerPlayer player, Attribute attribute) {
        return player.m_21133_(attribute);
    }

    private static List<String> hud(Boot boot) {
        return boot.host.client.lastFrame().texts();
    }

    @Test
    void guardHeldFiveSecondsStartsRetaliationWithAggroAndGuardHits() {
        try (Boot boot = guardian(PREPARED_RETALIATION)) {
            Mob zombie = boot.mob();
            // 105 ticks of sneak pass 5 s, and during the guard the zombie takes the player as
            // target.
            boot.input("key sneak 105");
            assertSame(boot.host.player, zombie.m_5448_());
            // A hit taken during the guard counts as one guard hit while guard_active stays true.
            boot.input("wait 20", hit(2), "wait 80");
            assertTrue(state(boot).m_128471_("guard_active"));
            assertEquals(1, state(boot).m_128451_("guard_hits"));
            assertTrue(hud(boot).contains("GUARD  |  RETALIATION READY"), hud(boot).toString());
            boot.input("wait 5");
            // Prepared Retaliation: +30% for 5 s, 15 s cooldown; the first melee hit is raised by it.
            assertEquals(30, state(boot).m_128451_("retaliation_damage_percent"));
            // 99 and 299 ticks remain of the 5 s and the 15 s.
            assertEquals(99L, state(boot).m_128454_("retaliation_until") - now(boot));
            assertEquals(299L, state(boot).m_128454_("retaliation_cooldown_until") - now(boot));
            float before = zombie.m_21223_();
            boot.input("key attack");
            // 1 attack damage x1.3, less the zombie's 2 armor.
            assertEquals(1.3F * (1.0F - 1.35F / 25.0F), before - zombie.m_21223_(), 1e-4);
        }
    }

    @Test
    void guardTimingAndRetaliationCooldown() {
        try (Boot boot = guardian()) {
            // Released before 5 s: no Retaliation.
            boot.input("key sneak 60", "wait 70");
            // 60 ticks of sneak, short of the 5 s, leave no retaliation_until at all.
            assertFalse(state(boot).m_128441_("retaliation_until"));
            // A guard raised during the cooldown does not charge.
            boot.input("key sneak 101", "wait 201", "key sneak 200", "wait 150");
            assertTrue(hud(boot).get(0).startsWith("GUARD  |  RETALIATION CD"), hud(boot).toString());
            long until = state(boot).m_128454_("retaliation_until");
            boot.input("wait 60");
            // retaliation_until stays where it was.
            assertEquals(until, state(boot).m_128454_("retaliation_until"));
        }
    }

    @Test
    void useWithASwordParriesALivingAttackersHit() {
        try (Boot boot = specialized(ADAPTATION)) {
            boot.input("/give @s minecraft:iron_sword", "key use", hit(4));
            // The reading stays at 20: the zombie's hit was parried.
            assertEquals(20.0F, boot.host.player.m_21223_());
            assertTrue(boot.output().contains("[Sound] soulrise_core:parry_success"), boot.output());
            // The HUD shows the full 9.0 s parry cooldown.
            assertTrue(hud(boot).contains("PARRY 9.0s"), hud(boot).toString());
            // During the 9 s cooldown the use key starts no parry (the hit is 4 less the card's 4 armor (4 - 4/2 = 2 of 25), x1.25 on Normal).
            boot.input("wait 10", "key use", hit(4));
            // 4 x (1 - 2/25) x 1.25 = 4.6, and 20 - 4.6 = 15.4.
            assertEquals(15.4F, boot.host.player.m_21223_());
            // A hit without a living attacker is not parried: it lands and the window stays open.
            boot.input("wait 10", "/soulrise_guardian reset", "key use", "/damage @s 2");
            assertEquals(13.4F, boot.host.player.m_21223_());
            assertTrue(state(boot).m_128454_("parry_until") > now(boot));
        }
    }

    @Test
    void rowTwoRanksRaiseRetaliationAndHealAfterGuard() {
        try (Boot boot = guardian(PREPARED_RETALIATION, INITIATIVE_TRANSFER, INITIATIVE_TRANSFER, INITIATIVE_TRANSFER,
                RECOVERY_AFTER_GUARD, ACCUMULATED_ABSORPTION)) {
            // A 10-point hit first makes room for healing; 101 ticks of guard start Retaliation.
            boot.input("/damage @s 10", "key sneak 101", "wait 101");
            long until = state(boot).m_128454_("retaliation_until");
            // +30% +50%, 6 s of Retaliation and a 13 s cooldown; 5 s of Regen 2 heal 1 HP every 25 ticks.
            assertEquals(80, state(boot).m_128451_("retaliation_damage_percent"));
            // The cooldown ends 140 ticks (7 s) after Retaliation does: 13 s from the start, with
            // 6 s active.
            assertEquals(140L, state(boot).m_128454_("retaliation_cooldown_until") - until);
            float health = boot.host.player.m_21223_();
            boot.input("wait 100");
            // After 100 ticks, 3 points have been restored.
            assertEquals(health + 3.0F, boot.host.player.m_21223_());
            // At this point 20 of the 120 Retaliation ticks remain.
            assertEquals(20L, until - now(boot));
        }
    }

    @Test
    void oathkeeperArmorsTheGuardiansOnlinePartyNearby() {
        try (Boot boot = specialized(OATHKEEPER, SPECIALIZATION_MASTERY)) {
            // Two more players log in, and only Ally joins the Guardian's party Wall.
            ServerPlayer ally = boot.host.server.login("Ally"), loner = boot.host.server.login("Loner");
            TeamManager teams = FTBTeamsAPI.api().getManager();
            teams.joinParty(ally, teams.createParty(boot.host.player, "Wall"));
            boot.input("key sneak 61", "wait 62");
            // 35% of the Guardian's armor (the card's 4 and Retaliation's +4) and Absorption II; with mastery for 9 s, 18 s cooldown.
            assertEquals(2.8, attr(ally, Attributes.f_22284_), 1e-6);
            assertEquals(8.0F, ally.m_6103_());
            // Loner, outside the party, gets nothing.
            assertEquals(0.0, attr(loner, Attributes.f_22284_));
            // An 18 s cooldown minus 9 s active leaves 180 ticks between the two stored ticks.
            assertEquals(180L, state(boot).m_128454_("oath_cooldown_until") - state(boot).m_128454_("oath_active_until"));
            boot.input("wait 180");
            // Once those 180 ticks pass, Ally's value is back to 0.
            assertEquals(0.0, attr(ally, Attributes.f_22284_));
        }
    }

    @Test
    void lastWallSavesFromLethalDamageOnceAndProcsBelowFortyPercent() {
        try (Boot boot = specialized(LAST_WALL)) {
            ServerPlayer p = boot.host.player;
            // 20 -> 7 crosses 40%: 5 s of 20% less damage.
            boot.input("/damage @s 13", "wait 10", "/damage @s 5");
            assertEquals(3.0F, p.m_21223_());
            boot.input("wait 10", "/damage @s 40");
            // The lethal 40 is survived: the reading stays 3, m_6103_ becomes 16, and Retaliation
            // starts.
            assertEquals(3.0F, p.m_21223_());
            assertEquals(16.0F, p.m_6103_());
            assertTrue(GuardianRuntime.isRetaliationActive(p));
            // The death save waits 90 s.
            boot.input("wait 10", "/damage @s 40");
            assertFalse(p.m_6084_());
        }
    }

    @Test
    void adaptationCountsHitsPerDamageKindAndSoftensTheSixth() {
        try (Boot boot = specialized(ADAPTATION)) {
            // Five zombie hits build one damage kind; then a plain /damage adds a second kind.
            // wait 10 separates each hit.
            for (int i = 0; i < 5; i++) boot.input(hit(1), "wait 10");
            boot.input("/damage @s 1", "wait 10");
            float health = boot.host.player.m_21223_();
            // 2 less the card's 4 armor (4 - 2/2 = 3 of 25), less 10%, x1.25 on Normal.
            boot.input(hit(2), "wait 1");
            // 2 x (1 - 3/25) x 0.9 x 1.25 = 1.98 taken.
            assertEquals(health - 2.0F * (1.0F - 3.0F / 25.0F) * 0.9F * 1.25F, boot.host.player.m_21223_(), 1e-4);
            // The HUD shows tier 2 against Zombie at six hits; two entries are kept, one per
            // damage kind.
            assertTrue(hud(boot).contains("ADAPT T2  Zombie x6"), hud(boot).toString());
            assertEquals(2, state(boot).m_128437_("adaptation_entries", 10).size());
        }
    }

    @Test
    void deferredPainQueuesThirtyPercentAsDebtDueSixSecondsLater() {
        try (Boot boot = specialized(DEFERRED_PAIN)) {
            ServerPlayer p = boot.host.player;
            boot.input("/damage @s 10");
            // 70 % of 10 lands at once, 20 - 7 = 13, and 3 become debt.
            assertEquals(13.0F, p.m_21223_());
            // With debt the next hit is 20% higher: 6 -> 4.2 now, 1.8 later.
            boot.input("wait 10", "/damage @s 5");
            // 5 x 1.2 = 6; 4.2 lands now, leaving 8.8, and 1.8 more becomes debt.
            assertEquals(8.8F, p.m_21223_(), 1e-4);
            assertTrue(hud(boot).contains("VULNERABLE +20%"), hud(boot).toString());
            // The first debt of 3 is still pending after 107 ticks and lands on the next tick: 8.8
            // - 3 = 5.8.
            boot.input("wait 107");
            assertEquals(8.8F, p.m_21223_(), 1e-4);
            boot.input("wait 1");
            assertEquals(5.8F, p.m_21223_(), 1e-4);
            // 11 ticks later the 1.8 lands, leaving 4.0, and the debt list is removed.
            boot.input("wait 11");
            assertEquals(4.0F, p.m_21223_(), 1e-4);
            assertFalse(state(boot).m_128441_("deferred_debts"));
        }
    }

    @Test
    void rowFourMyTurnButterflyAndFortifiedGuardShapeRetaliation() {
        try (Boot boot = specialized(ADAPTATION, MY_TURN, BUTTERFLY_AND_POTATOES, FORTIFIED_GUARD)) {
            ServerPlayer p = boot.host.player;
            // The guard is held 61 ticks with one hit taken during it, then 55 ticks pass.
            boot.input("key sneak 61", "wait 10", "/damage @s 1", "wait 55");
            // Butterfly: +5% for 9 s and, for one guarded hit, +5% and +6 armor for 4.5 s (on the card's 4 and Retaliation's 4).
            assertEquals(4.4, attr(p, Attributes.f_22283_), 1e-6);
            // 4 + 4 + 6 = 14.
            assertEquals(14.0, attr(p, Attributes.f_22284_), 1e-6);
            assertTrue(hud(boot).contains("MY TURN READY"), hud(boot).toString());
            boot.input("key sneak 5");
            // A 5-tick guard during Retaliation adds 8 more: 22.
            assertEquals(22.0, attr(p, Attributes.f_22284_), 1e-6);
            // This guard's movement factor is 0.7, against the plain guard's 0.9, and f_22281_
            // drops to 0.2 rather than 0.5.
            assertEquals(0.1 * 0.92 * 0.7, attr(p, Attributes.f_22279_), 1e-6);
            assertEquals(0.2, attr(p, Attributes.f_22281_), 1e-6);
            boot.input("key attack");
            Mob zombie = boot.mob();
            // The attack puts both effects on the zombie and consumes next_hit_debuff.
            assertTrue(zombie.m_21023_(MobEffects.f_19597_) && zombie.m_21023_(MobEffects.f_19613_));
            assertFalse(state(boot).m_128471_("next_hit_debuff"));
        }
    }

    @Test
    void guardAndRetaliationModifiersComeAndGoAndTheHudFollows() {
        try (Boot boot = guardian()) {
            ServerPlayer p = boot.host.player;
            boot.input("key sneak 101", "wait 50");
            // Mid-guard: f_22284_ is 8, movement 0.1 x 0.92 x 0.9, f_22281_ 0.5, and the client's
            // guard flag is set.
            assertEquals(8.0, attr(p, Attributes.f_22284_), 1e-6);
            assertEquals(0.1 * 0.92 * 0.9, attr(p, Attributes.f_22279_), 1e-6);
            assertEquals(0.5, attr(p, Attributes.f_22281_), 1e-6);
            assertTrue(ClientClassHudState.get().guardianGuardActive());
            boot.input("wait 55");
            // At tick 105 the guard is over and Retaliation runs: the movement factor and the 0.5
            // are gone, while the +4 stays.
            assertEquals(8.0, attr(p, Attributes.f_22284_), 1e-6);
            assertEquals(0.1 * 0.92, attr(p, Attributes.f_22279_), 1e-6);
            assertEquals(1.0, attr(p, Attributes.f_22281_), 1e-6);
            // The HUD lists exactly these two lines, Retaliation at 4.9 s with +10 %.
            assertEquals(List.of("RETALIATION 4.9s  +10%", "ARMOR +4"), hud(boot));
            // 5 s of Retaliation, then the rest of its 20 s cooldown.
            boot.input("wait 100");
            assertEquals(4.0, attr(p, Attributes.f_22284_), 1e-6);
            assertEquals(List.of("RETALIATION CD 14.9s"), hud(boot));
        }
    }

    @Test
    void guardianCommandsReportAndReset() {
        try (Boot boot = new Boot().input("/soulrise_guardian status")) {
            // With no class unlocked, status shows root=false and no points.
            assertTrue(boot.output().contains("[SoulRise] Guardian root=false points=0/0/0"), boot.output());
        }
        try (Boot boot = guardian(PREPARED_RETALIATION)) {
            boot.input("key sneak 101", "wait 101", "/soulrise_guardian status");
            // Prepared Retaliation sets row1; status reports 5.0 s active and a 15.0 s cooldown.
            assertTrue(boot.output().contains("row1=true row2=0/0/0"), boot.output());
            assertTrue(boot.output().contains("retaliation=5.0s cd=15.0s"), boot.output());
            boot.input("/soulrise_guardian reset");
            // reset removes the cooldown key from the state.
            assertFalse(state(boot).m_128441_("retaliation_cooldown_until"));
            boot.input("/soulrise_guardian reset_progression", "/soulrise_guardian status");
            assertTrue(boot.output().contains("[SoulRise] Guardian progression and runtime reset."));
            // reset_progression returns all 14 points and clears row 1, while root stays true.
            assertTrue(boot.output().contains("Guardian root=true points=14/0/14 row1=false"), boot.output());
        }
    }
}
