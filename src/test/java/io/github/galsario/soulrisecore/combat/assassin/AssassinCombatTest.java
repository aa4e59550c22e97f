/*
 * Plays the Assassin class end to end. The assassin helper confirms the difficulty, picks the
 * class on the skill-tree screen by a click, earns the 14 tree points and buys each listed rank;
 * the test fails on the first purchase that does not succeed. Tests then press keys and run
 * commands, and read three things: entity readings, the AssassinState compound whose *_until tick
 * fields are compared with now, and the HUD texts of the client's last frame. Hidden, started by
 * the class_ability key, is the hub: its invisibility, opener window, cooldown and modifiers are
 * checked as they start, change with ranks and expire.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import static io.github.galsario.soulrisecore.combat.assassin.AssassinSkill.*;
import static org.junit.jupiter.api.Assertions.*;

import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.hud.ClientClassHudState;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.UUID;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.ForgeMod;
import net.puffish.attributesmod.api.PuffishAttributes;

import org.junit.jupiter.api.Test;

class AssassinCombatTest {
    /**
     * Deep Stealth, the three Deadly Opening ranks, then Guess Where I Am: several tests buy this
     * path to reach Guess.
     */
    private static final AssassinSkill[] GUESS = {DEEP_STEALTH, DEADLY_OPENING, DEADLY_OPENING, DEADLY_OPENING, GUESS_WHERE_I_AM};

    /** Confirms the difficulty, picks Assassin on the class screen, earns the 14 tree points and buys the ranks. */
    private static Boot assassin(AssassinSkill... skills) {
        // The click at 320 300 confirms the difficulty menu before the class screen opens.
        return choose(new Boot().input("click 320 300"), skills);
    }

    private static Boot choose(Boot boot, AssassinSkill... skills) {
        // Opens the skill tree, clicks the Assassin choice and closes the screen before earning
        // points, so the points go to a player who already has the class.
        boot.input("key skill_tree", "click 316 180", "key escape").earnTreePoints();
        for (AssassinSkill skill : skills)
            assertTrue(ClassTreeProgression.purchase(boot.host.player, AssassinTreeDefinition.INSTANCE, skill).success(), skill.id());
        // One tick runs after the purchases, before the test's own inputs.
        return boot.input("wait 1");
    }

    private static CompoundTag state(Boot boot) {
        return AssassinState.get(boot.host.player);
    }

    private static long now(Boot boot) {
        // Tests turn stored *_until ticks into remaining ticks with until - now + 1; for example,
        // 200 is Hidden's 10 s cooldown.
        return boot.host.player.m_284548_().m_46467_();
    }

    private static boolean invisible(Boot boot) {
        // This is the check the tests call invisible: m_21023_ with Iron's Spellbooks'
        // TRUE_INVISIBILITY.
        return boot.host.player.m_21023_(MobEffectRegistry.TRUE_INVISIBILITY);
    }

    private static String frame(Boot boot) {
        // The texts are joined with newlines so contains can find a single HUD line and a failure
        // message shows every line.
        return String.join("\n", boot.host.client.lastFrame().texts());
    }

    @Test
    void hiddenHidesFromMobsRaisesTheNextHitAndAttackingBreaksInvisibility() {
        try (Boot boot = assassin()) {
            Mob zombie = boot.input("/summon minecraft:zombie").mob();
            // The zombie is given the player as target before Hidden, so the null check afterwards
            // shows that Hidden clears an existing target.
            zombie.m_6710_(boot.host.player);
            boot.input("key class_ability");
            assertTrue(invisible(boot));
            assertNull(zombie.m_5448_());
            // Setting the target again while invisible still leaves it null.
            zombie.m_6710_(boot.host.player);
            assertNull(zombie.m_5448_(), "a truly invisible player cannot be taken as target");
            float health = zombie.m_21223_();
            boot.input("wait 5");
            // Five ticks into Hidden the HUD reads 0.8 s left, with +75 % damage and +30 % attack
            // speed.
            assertTrue(frame(boot).contains("HIDDEN 0.8s  |  +75% DMG  |  +30% AS"), frame(boot));
            boot.input("key attack", "wait 1");
            // 2 x 1.75 = 3.5, and 98.4 % of it passes the zombie's armor: 3.444.
            assertEquals(3.444F, health - zombie.m_21223_(), 1.0E-4F, "2 x 1.75, after the zombie's 2 armor (its 20% floor)");
            // The attack ends the invisibility and removes invisible_until from the state
            // altogether.
            assertFalse(invisible(boot));
            assertFalse(state(boot).m_128441_("invisible_until"));
        }
    }

    @Test
    void hiddenIgnoresShiftAndKeepsItsCooldownAndOpenerWindow() {
        try (Boot boot = assassin()) {
            Mob zombie = boot.input("/summon minecraft:zombie").mob();
            // Holding sneak for 3 ticks while pressing class_ability does not start Hidden.
            boot.input("key sneak 3", "key class_ability", "wait 3");
            assertFalse(invisible(boot), "Shift+Z is not Hidden");
            boot.input("key class_ability");
            long cooldown = state(boot).m_128454_("hidden_cooldown_until");
            // The cooldown is 200 ticks, or 10 s.
            assertEquals(200L, cooldown - now(boot) + 1);
            // A second press inside the cooldown leaves hidden_cooldown_until unchanged.
            boot.input("key class_ability");
            assertEquals(cooldown, state(boot).m_128454_("hidden_cooldown_until"), "no second Hidden within 10 s");
            // After 20 ticks the opener window is over, so the next hit is a plain 1.92.
            boot.input("wait 20");
            float health = zombie.m_21223_();
            boot.input("key attack");
            assertEquals(1.92F, health - zombie.m_21223_(), 1.0E-4F, "after the window: a plain hit");
            // 180 more ticks make 200 in all, the end of the cooldown, so Hidden starts again and
            // writes a later cooldown.
            boot.input("wait 180", "key class_ability");
            assertTrue(state(boot).m_128454_("hidden_cooldown_until") > cooldown);
            // One tick in, the HUD rounds the remaining time to 1.0 s.
            assertTrue(boot.input("wait 1").host.client.lastFrame().texts().contains("HIDDEN 1.0s  |  +75% DMG  |  +30% AS"));
        }
    }

    @Test
    void rollGrantsResistanceAndGuessInvisibility() {
        try (Boot boot = assassin(GUESS)) {
            boot.input("key roll");
            MobEffectInstance resistance = boot.host.player.m_21124_(MobEffects.f_19606_);
            // Amplifier 2 is the third level of the effect that the roll grants.
            assertEquals(2, resistance.getAmplifier());
            assertTrue(invisible(boot));
            // After 10 ticks both the invisibility and that effect are gone.
            boot.input("wait 10");
            assertFalse(invisible(boot));
            assertNull(boot.host.player.m_21124_(MobEffects.f_19606_));
        }
    }

    @Test
    void parryWithASwordCancelsAMobHitThenCoolsDown() {
        try (Boot boot = assassin(GUESS)) {
            boot.input("/summon minecraft:zombie").mob();
            // Using the sword opens the parry; then a 4-point hit credited to the zombie arrives.
            boot.input("/give @s minecraft:iron_sword", "key use", "/damage @s 4 minecraft:mob_attack by minecraft:zombie");
            // The reading stays at 14, so the hit was cancelled; the parry_success sound line in
            // the captured output confirms it.
            assertEquals(14.0F, boot.host.player.m_21223_());
            assertTrue(boot.output().contains("[Sound] soulrise_core:parry_success"), boot.output());
            // Ten ticks later the use key opens no parry and the hit lands; the HUD shows a parry
            // cooldown beginning with 8.
            boot.input("wait 10", "key use", "/damage @s 4 minecraft:mob_attack by minecraft:zombie");
            assertTrue(boot.host.player.m_21223_() < 14.0F, "parry on cooldown");
            assertTrue(frame(boot).contains("PARRY 8."), frame(boot));
        }
    }

    @Test
    void rowRanksShapeHiddenHunterBleedsTheFirstOpenerHitAndVampirismHeals() {
        try (Boot boot = assassin(DEEP_STEALTH, DEADLY_OPENING, DEADLY_OPENING, DEADLY_OPENING, DONT_PRAY_FOR_LUCK,
                ENOUGH_HOPING, HUNTER, VAMPIRISM)) {
            ServerPlayer player = boot.host.player;
            Mob zombie = boot.input("/summon minecraft:zombie").mob();
            // The player is hurt first so that Vampirism's heal shows. Status runs before Hidden
            // starts, which is why CD and active read 0.0s.
            boot.input("/damage @s 6", "/soulrise_assassin status", "key class_ability", "wait 5");
            // With these ranks Hidden reports 3.3 s, +150 % damage and +40 % attack speed.
            assertTrue(boot.output().contains("Hidden duration=3.3s CD=0.0s active=0.0s +150% damage +40% attack speed"), boot.output());
            float health = zombie.m_21223_(), hp = player.m_21223_();
            boot.input("key attack");
            // 2 x 2.5 = 5, times the 0.984 the armor leaves: 4.92.
            assertEquals(4.92F, health - zombie.m_21223_(), 1.0E-4F, "2 x 2.5, after the zombie's 2 armor (its 20% floor)");
            assertTrue(zombie.m_21023_(MobEffects.f_19613_) && zombie.m_21023_(MobEffects.f_19597_) && zombie.m_21023_(MobEffects.f_19619_));
            // The zombie carries exactly three effects; the count shows no relics:bleeding was
            // added.
            assertEquals(3, zombie.m_21220_().size(), "no relics:bleeding in the registry");
            // The cooldown is 500 ticks, or 25 s.
            assertEquals(500L, state(boot).m_128454_("bloody_cooldown_until") - now(boot) + 1);
            // 0.1 x 1.2 x 1.1 = 0.132.
            assertEquals(0.1D * 1.2D * 1.1D, player.m_21133_(Attributes.f_22279_), 1.0E-9D, "Assassin +20%, Hunter +10% movement");
            // This 10-point player hit pushes opener damage past 10. After 70 ticks Vampirism has
            // given back exactly 4.
            boot.input("/damage minecraft:zombie 10 minecraft:player_attack by @s", "wait 70");
            assertEquals(hp + 4.0F, player.m_21223_(), "Vampirism 1 after more than 10 opener damage");
        }
    }

    @Test
    void guessRegeneratesWhileTrulyInvisible() {
        try (Boot boot = assassin(GUESS)) {
            // The player is hurt first so regeneration shows, then Hidden starts.
            boot.input("/damage @s 6", "key class_ability");
            float hp = boot.host.player.m_21223_();
            // Nothing is restored through tick 49, and 1 point arrives on tick 50.
            boot.input("wait 49");
            assertEquals(hp, boot.host.player.m_21223_());
            boot.input("wait 1");
            assertEquals(hp + 1.0F, boot.host.player.m_21223_());
            // At that point the HUD shows 1.5 s of invisibility left.
            assertTrue(frame(boot).contains("INVISIBLE 1.5s"), frame(boot));
            // Thirty more ticks make 80 in all, the end of the 4 s of invisibility.
            boot.input("wait 30");
            assertFalse(invisible(boot), "Hidden's 3 s raised to 4 s of invisibility");
        }
    }

    @Test
    void coupDeGraceFinishesWoundedTargetsAndKillsGrantHidden() {
        try (Boot boot = assassin(DEEP_STEALTH, DEADLY_OPENING, DEADLY_OPENING, DEADLY_OPENING, COUP_DE_GRACE)) {
            Mob zombie = boot.input("/summon minecraft:zombie").mob();
            // 15 damage leaves the zombie below half of its 25; wait 10 separates this hit from
            // the attack.
            boot.input("/damage minecraft:zombie 15", "wait 10");
            float health = zombie.m_21223_();
            boot.input("key attack");
            // 2 x 1.5 = 3, times the 0.98 kept after armor: 2.94.
            assertEquals(2.94F, health - zombie.m_21223_(), 1.0E-4F, "2 x 1.5 below half health, after 2 armor");
            // A 30-point player hit kills the zombie. The kill grants Hidden with a 60-tick opener
            // window and invisibility, and writes 0 as hidden_cooldown_until.
            boot.input("wait 10", "/damage minecraft:zombie 30 minecraft:player_attack by @s");
            assertFalse(zombie.m_6084_());
            assertEquals(60L, state(boot).m_128454_("opener_until") - now(boot) + 1);
            assertTrue(invisible(boot));
            assertEquals(0L, state(boot).m_128454_("hidden_cooldown_until"), "a kill's Hidden costs no cooldown");
        }
    }

    @Test
    void adrenalineTemporaryHealthOnlyTakesBackWhatIsLeftAndEveryThirdProcCleanses() {
        try (Boot boot = assassin(DEEP_STEALTH, DEADLY_OPENING, DEADLY_OPENING, DEADLY_OPENING, ADRENALINE_RUSH)) {
            ServerPlayer player = boot.host.player;
            // Two 1000-tick effects are applied up front. Only the second is checked: it survives
            // two procs and is gone after the third.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1000));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 1000));
            boot.input("key class_ability", "wait 1");
            // The first proc brings m_6103_ to 14; the HUD shows 6.0 s, proc 1 of 3 and HP +10.
            assertEquals(14.0F, player.m_6103_());
            assertTrue(frame(boot).contains("ADRENALINE 6.0s  |  1/3  |  HP +10"), frame(boot));
            // A 12-point hit takes the value to 2, using up the 10 granted, so when the 6 s end
            // there is nothing to take back.
            boot.input("/damage @s 12", "wait 60");
            assertEquals(2.0F, player.m_6103_(), "the grant was spent: nothing more is taken");
            // Second proc: 2 + 10 = 12. The 4-point hit leaves 8, with 6 of the grant unspent, and
            // expiry removes exactly those 6, back to 2.
            boot.input("wait 60", "/soulrise_assassin force_hidden", "/damage @s 4", "wait 60");
            assertEquals(2.0F, player.m_6103_(), "only the 6 left of the grant is taken back");
            assertTrue(player.m_21023_(MobEffects.f_19613_));
            boot.input("wait 60", "/soulrise_assassin force_hidden");
            // The third proc clears the effect and resets adrenaline_count to 0.
            assertFalse(player.m_21023_(MobEffects.f_19613_), "third proc");
            assertEquals(0, state(boot).m_128451_("adrenaline_count"));
        }
    }

    @Test
    void modifiersFollowHiddenAndInvisibilityAndTheHudReachesTheClient() {
        try (Boot boot = assassin(DEEP_STEALTH, DEADLY_OPENING, DEADLY_OPENING, DEADLY_OPENING, GUESS_WHERE_I_AM,
                FAST_ROLL, FAST_ROLL, ACCELERATED_EXIT, ACCELERATED_EXIT, SPECIALIZATION_MASTERY)) {
            ServerPlayer player = boot.host.player;
            // The stealth attribute carries a 0.15 modifier under a fixed UUID as soon as the
            // ranks are bought, before any Hidden.
            assertEquals(0.15D, player.m_21051_(PuffishAttributes.STEALTH)
                    .m_22111_(UUID.fromString("64e38d38-2666-48ef-90e8-79e5615c0243")).m_22218_());
            boot.input("key class_ability", "wait 1");
            // 0.1 x 1.2 x 1.9 x 1.1 = 0.2508.
            assertEquals(0.1D * 1.2D * 1.9D * 1.1D, player.m_21133_(Attributes.f_22279_), 1.0E-9D, "Assassin +20%, Shadow Stride 2, Mastery 1");
            // 4.0 x 1.55 = 6.2.
            assertEquals(4.0D * 1.55D, player.m_21133_(Attributes.f_22283_), 1.0E-9D, "+30% +25% Accelerated Exit 2");
            assertEquals(3.5D, player.m_21133_(ForgeMod.ENTITY_REACH.get()), 1.0E-9D);
            ClassHudSnapshot hud = ClientClassHudState.get();
            // The client snapshot carries the same opener and invisibility ticks as the server
            // state.
            assertEquals(state(boot).m_128454_("opener_until"), hud.assassinOpenerUntil());
            assertEquals(state(boot).m_128454_("invisible_until"), hud.assassinInvisibleUntil());
            boot.input("wait 60");
            // Sixty ticks in, the 1.9 factor has dropped while the 1.1 stays with the
            // invisibility.
            assertEquals(0.1D * 1.2D * 1.1D, player.m_21133_(Attributes.f_22279_), 1.0E-9D, "still invisible");
            boot.input("wait 20");
            // At 80 ticks movement, attack speed and reach are all back to base: 0.12, 4.0 and
            // 3.0.
            assertEquals(0.1D * 1.2D, player.m_21133_(Attributes.f_22279_), 1.0E-9D);
            assertEquals(4.0D, player.m_21133_(Attributes.f_22283_), 1.0E-9D);
            assertEquals(3.0D, player.m_21133_(ForgeMod.ENTITY_REACH.get()), 1.0E-9D);
        }
    }

    @Test
    void operatorCommandsForceAndResetHidden() {
        try (Boot boot = new Boot().input("click 320 300", "/soulrise_assassin force_hidden")) {
            // force_hidden is refused before a class is chosen.
            assertTrue(boot.output().contains("[SoulRise] Select Assassin first."), boot.output());
            // choose runs on this same boot, so the difficulty click is not repeated.
            choose(boot, DEEP_STEALTH).input("key class_ability", "/soulrise_assassin reset");
            assertTrue(boot.output().contains("[SoulRise] Assassin temporary state and cooldowns reset."));
            assertFalse(invisible(boot));
            // reset removes the cooldown key, so force_hidden works right after it.
            assertFalse(state(boot).m_128441_("hidden_cooldown_until"));
            boot.input("/soulrise_assassin force_hidden");
            assertTrue(boot.output().contains("[SoulRise] Forced one server-authoritative Hidden activation."));
            assertTrue(invisible(boot));
            // reset_progression returns all 14 points, unbuys row 1 and ends the forced
            // invisibility.
            boot.input("/soulrise_assassin reset_progression", "/soulrise_assassin status");
            assertTrue(boot.output().contains("[SoulRise] Assassin progression and runtime reset."));
            assertTrue(boot.output().contains("Assassin root=true points=14/0/14 row1=false"), boot.output());
            assertFalse(invisible(boot));
        }
    }
}
