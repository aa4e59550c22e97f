/*
 * Plays the Marksman class in a booted game. Each test confirms Normal, unlocks ranger_root with
 * the 14 tree points, buys skills through ClassTreeService and summons a zombie, then fires a bow,
 * crossbow or chakram through client inputs. Results are read three ways: the zombie's loss from
 * 25, the SoulRiseMarksman compound in the player's persistent data, and what the client or
 * captured output shows. Each damage assertion multiplies the constants below: base hit, ranged
 * card, skill bonus and the armor share kept.
 */
package io.github.galsario.soulrisecore.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.hud.ClientClassHudState;
import io.github.galsario.soulrisecore.combat.marksman.MarksmanRuntime;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.junit.jupiter.api.Test;

class MarksmanTest {
    // A Normal-difficulty zombie: 25 health, 2 armor (a hit of 3.2 or more keeps 98.4 % of it).
    private static final float ARMOR = 0.984F;
    private static final float FOLLOWUP_ARMOR = 0.965F; // a 2.27 hit keeps 96.5 %
    private static final float RANGED = 1.2F; // the Marksman card: +20 % ranged damage
    private static final double SPEED = 0.11D; // and +10 % movement speed

    // Marksman with the 14 tree points, buys the skills, summons a zombie 3 blocks ahead.
    private static ServerPlayer marksman(Boot boot, String... skills) {
        // withClass confirms Normal and earns the tree points in one step, so every purchase below
        // has points to spend.
        ServerPlayer player = boot.withClass("ranger_root").host.player;
        // Skills are bought in the order given, so a prerequisite such as focus must come before
        // skills that follow it. A name repeated, as faster_focus three times, buys it again.
        for (String skill : skills) ClassTreeService.purchase(player, skill);
        // The zombie appears within the 16 blocks that Boot.mob searches, so lost and mob both
        // find this one.
        boot.input("/summon minecraft:zombie");
        return player;
    }

    private static float lost(Boot boot) {
        // Subtracts the zombie's current m_21223_ reading from the 25 it starts with, so within
        // one test the figure accumulates over every hit landed so far.
        return 25.0F - boot.mob().m_21223_();
    }

    private static CompoundTag state(ServerPlayer player) {
        // Reads the runtime fields the tests check, such as focus_ready_at, hail_until,
        // aim_target, spec_cooldown_until and wind_until, from the SoulRiseMarksman compound
        // nested under PlayerPersisted.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("SoulRiseMarksman");
    }

    private static double speed(ServerPlayer player) {
        // This is the total that the SPEED assertions compare against: 0.11 with the card's +10 %,
        // times each temporary bonus.
        return player.m_21133_(Attributes.f_22279_);
    }

    @Test
    void bowShotGetsFocusHeavyShotAndRetreatAndDamageDelaysFocus() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = marksman(boot, "focus", "faster_focus", "heavy_shot", "retreat");
            // Each bow test follows the same input pattern: wait 60 before the shot, key use 20
            // for a full draw, and wait 20 for the arrow to land.
            boot.input("/give @s minecraft:bow", "/give @s minecraft:arrow 4", "wait 60", "key use 20", "wait 20");
            // Worked figure: 6 x 1.2 x 1.25 x 0.984 = 8.856 lost.
            assertEquals(6 * RANGED * 1.25F * ARMOR, lost(boot), 0.01F); // full draw: 6, ready Focus with Heavy Shot 1: +25 %
            assertEquals(SPEED * 1.2D, speed(player), 1.0E-6D); // Retreat after a close hit: +20 % movement
            // Firing spends Focus; Faster Focus 1 puts the next ready tick 50 ticks, or 2.5 s,
            // past the current game time.
            long readyAt = state(player).m_128454_("focus_ready_at");
            assertEquals(50L, readyAt - boot.host.server.m_129783_().m_46467_() , "Faster Focus 1: 2.5 s recharge");
            // Taking damage pushes focus_ready_at 20 ticks, or 1 s, later.
            boot.input("/damage @s 2");
            assertEquals(readyAt + 20, state(player).m_128454_("focus_ready_at"));
            boot.input("key use 20", "wait 20"); // Focus still recharging: a plain shot
            // The second, plain shot adds 6 x 1.2 x 0.984 = 7.08, so the running total is 8.86 +
            // 7.08 = 15.94.
            assertEquals((6 * 1.25F + 6) * RANGED * ARMOR, lost(boot), 0.01F);
        }
    }

    @Test
    void specializationsAndRowFourFromTheirRanks() {
        try (Boot boot = new Boot()) { // Hail: a 10-tick draw counts 15 and the arrow flies 30 % faster: 6 instead of 3
            marksman(boot, "focus", "faster_focus", "faster_focus", "faster_focus", "hail");
            boot.input("/give @s minecraft:bow", "/give @s minecraft:arrow 4", "wait 60", "key use 10", "wait 14");
            // The short draw still hits for 6, with Focus +20 %: 6 x 1.2 x 1.2 x 0.984 = 8.50.
            assertEquals(6 * RANGED * 1.2F * ARMOR, lost(boot), 0.01F);
            // After the hit, hail_until still lies ahead of the game clock.
            assertTrue(state(boot.host.player).m_128454_("hail_until") > boot.host.server.m_129783_().m_46467_());
        }
        try (Boot boot = new Boot()) {
            ServerPlayer player = marksman(boot, "focus", "faster_focus", "faster_focus", "faster_focus", "sharpshooter",
                    "aiming", "weak_spot", "get_out_of_here", "specialization_mastery");
            boot.input("/give @s minecraft:bow", "/give @s minecraft:arrow 4", "wait 60", "key use 20", "wait 20");
            // Deadeye: Focus 20 + Weak Spot 5 + 55 points, 60 % armor ignored; Get Out of Here! throws the zombie back
            assertEquals(6 * 1.8F * 0.9936F * RANGED, lost(boot), 0.01F);
            LivingEntity zombie = boot.mob();
            assertTrue(zombie.m_20184_().f_82481_ > 1.0D, "knocked back: " + zombie.m_20184_());
            assertTrue(zombie.m_21023_(MobEffects.f_19597_));
            // Aiming records the hit zombie's UUID string as aim_target; the second shot's Aiming
            // bonus depends on that mark.
            assertEquals(zombie.m_20148_().toString(), state(player).m_128461_("aim_target"));
            // The specialization cooldown ends 120 ticks after now.
            assertEquals(120L, state(player).m_128454_("spec_cooldown_until") - boot.host.server.m_129783_().m_46467_() , "Mastery: 6 s");
            boot.input("wait 5", "key use 20", "wait 20"); // second hit on the marked zombie: Focus 25 + Aiming 40
            // 1.65 is 1 + 0.25 + 0.40, and this hit pays full armor: 6 x 1.65 x 0.984 = 9.74. The
            // total is (10.73 + 9.74) x 1.2 = 24.57, just under the zombie's 25.
            assertEquals((6 * 1.8F * 0.9936F + 6 * 1.65F * ARMOR) * RANGED, lost(boot), 0.01F);
        }
    }

    @Test
    void chakramAttackGetsTheBonusFocusAndBladeDance() {
        try (Boot boot = new Boot()) {
            marksman(boot, "focus", "faster_focus", "faster_focus", "faster_focus", "blade_dance");
            // The soulrise_chakram_debug tag is what produces the logged line checked below.
            boot.input("/give @s simplyswords:iron_chakram", "/tag @s add soulrise_chakram_debug", "wait 60");
            // System.err is swapped only around the attack and restored in finally, so later
            // output goes to the real stream even if the input throws.
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream(); // the mod's log (slf4j-simple writes to System.err)
            System.setErr(new PrintStream(log, true));
            try {
                boot.input("key attack");
            } finally {
                System.setErr(err);
            }
            // The log shows the chakram bonus alone: input 4.0 x 1.2 = final 4.8, before Focus is
            // applied.
            assertTrue(log.toString().contains("item=simplyswords:iron_chakram, hand=main, combo=0, input=4.0, final=4.8"), log.toString());
            // Worked figure: 4 x 1.2 x 1.2 x 0.984 = 5.67.
            assertEquals(4 * 1.2F * 1.2F * ARMOR, lost(boot), 0.01F); // +20 % chakram, then Focus +20 %
            boot.input("wait 5");
            // Five ticks on, the loss is unchanged, so the follow-up has not landed yet.
            assertEquals(4 * 1.2F * 1.2F * ARMOR, lost(boot), 0.01F);
            // 7 ticks later, inside the hurt cooldown: 40 % of the resolved hit, as soulrise_core:blade_dance_followup
            boot.input("wait 2");
            // The follow-up is 40 % of the landed 5.67, about 2.27, and keeps 96.5 % after armor.
            // Total: 5.67 x (1 + 0.4 x 0.965) = 7.86.
            assertEquals(4 * 1.2F * 1.2F * ARMOR * (1 + 0.4F * FOLLOWUP_ARMOR), lost(boot), 0.01F);
        }
    }

    @Test
    void windImpulseStatesComeAndGoAndReachTheClient() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = marksman(boot, "focus", "faster_focus", "faster_focus", "faster_focus", "wind_impulse");
            boot.input("/give @s minecraft:bow", "/give @s minecraft:arrow 4", "wait 60", "key use 10", "wait 14");
            // After a 10-tick draw, Wind Impulse sets m_6103_ to 4.0 and raises speed 40 %: 0.11 x
            // 1.4 = 0.154.
            assertEquals(4.0F, player.m_6103_());
            assertEquals(SPEED * 1.4D, speed(player), 1.0E-6D);
            // The client-side snapshot must hold the same temporary 4.0 and the same wind_until as
            // the server state, which shows the values reached the client.
            ClassHudSnapshot hud = ClientClassHudState.get();
            assertEquals(4, hud.classType());
            assertEquals(4.0F, hud.marksmanTemporaryHp());
            assertEquals(state(player).m_128454_("wind_until"), hud.marksmanWindUntil());
            boot.input("key use 5", "key forward 2"); // drawing the bow no longer slows the walk
            // While the wind lasts, drawing the bow leaves the forward input value at a full 1.0.
            assertEquals(1.0F, boot.host.client.f_91074_.input.f_108567_);
            // 160 ticks outlast the wind, so the next draw cuts the forward input to 0.2. The
            // temporary value, speed and HUD all return to base.
            boot.input("wait 160", "key use 5", "key forward 2");
            assertEquals(0.2F, boot.host.client.f_91074_.input.f_108567_, 1.0E-6F);
            assertEquals(0.0F, player.m_6103_());
            assertEquals(SPEED, speed(player), 1.0E-6D);
            assertEquals(0.0F, ClientClassHudState.get().marksmanTemporaryHp());
        }
    }

    @Test
    void statusResetAndResetProgressionCommands() {
        try (Boot boot = new Boot()) {
            marksman(boot, "focus", "heavy_shot");
            boot.input("/soulrise_marksman status");
            // The three point figures read 14/2/12 here and 14/0/14 after reset_progression: two
            // fewer once focus and heavy_shot are bought.
            assertTrue(boot.output().contains("[SoulRise] Marksman root=true points=14/2/12 row1=true row2=0/1/0 spec=NONE"), boot.output());
            // Without Faster Focus the recharge reads 2.95 s; delay=0/40 matches the 40-tick cap
            // checked in rulesTheHitsRestOn.
            assertTrue(boot.output().contains("[SoulRise] Focus=2.95s +25% delay=0/40"), boot.output());
            boot.input("/soulrise_marksman reset");
            // reset clears runtime state only: the next shot still carries Heavy Shot's +25 %.
            assertTrue(boot.output().contains("[SoulRise] Marksman temporary state and cooldowns reset."));
            boot.input("/give @s minecraft:bow", "/give @s minecraft:arrow", "wait 60", "key use 20", "wait 20");
            // The same 8.856 as the first test, so Focus is ready again.
            assertEquals(6 * RANGED * 1.25F * ARMOR, lost(boot), 0.01F); // Focus recharged after the reset
            boot.input("/soulrise_marksman reset_progression", "/soulrise_marksman status");
            assertTrue(boot.output().contains("[SoulRise] Marksman progression and runtime reset."));
            // reset_progression returns both spent points and clears row 1, while the class root
            // stays.
            assertTrue(boot.output().contains("[SoulRise] Marksman root=true points=14/0/14 row1=false row2=0/0/0 spec=NONE"), boot.output());
        }
    }

    @Test
    void rulesTheHitsRestOn() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = marksman(boot, "focus");
            long readyAt = state(player).m_128454_("focus_ready_at");
            // Three hits 20 ticks apart would add 60 ticks at 20 each, but the ready tick moves
            // only 40.
            boot.input("/damage @s 1", "wait 20", "/damage @s 1", "wait 20", "/damage @s 1");
            assertEquals(readyAt + 40, state(player).m_128454_("focus_ready_at"), "damage delays Focus by 2 s at most");
            // Not a chakram: a sword swing gets neither the chakram bonus nor Focus.
            boot.input("/give @s minecraft:iron_sword", "wait 60", "key attack");
            // The iron sword hits 6 x 0.984 = 5.90, with no +20 % from the chakram or from Focus.
            assertEquals(6 * ARMOR, lost(boot), 0.01F);
            // The blade follow-up is internal damage: no chakram bonus on it.
            ResourceKey<net.minecraft.world.damagesource.DamageType> followup =
                    ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("soulrise_core", "blade_dance_followup"));
            DamageSource internal = player.m_9236_().damageSources().source(followup, player, player);
            LivingHurtEvent hurt = new LivingHurtEvent(boot.mob(), internal, 5.0F);
            // The event is built by hand and passed straight to ChakramHooks.onLivingHurt, so only
            // that handler acts on it.
            ChakramHooks.onLivingHurt(hurt);
            // The amount stays 5.0: the chakram +20 % is not applied to this source.
            assertEquals(5.0F, hurt.getAmount());
            // A plain playerAttack source is not counted as internal damage.
            assertFalse(MarksmanRuntime.isInternalDamage(player.m_9236_().damageSources().playerAttack(player)));
        }
        try (Boot boot = new Boot()) { // A crossbow arrow is a physical ranged hit; a firework (explosion) is not.
            ServerPlayer player = marksman(boot, "focus");
            // key use 26 loads the crossbow and wait 26 follows; a second key use fires, and wait
            // 2 lets the arrow land.
            boot.input("/give @s minecraft:crossbow", "/give @s minecraft:arrow 4", "wait 60", "key use 26", "wait 26", "key use", "wait 2");
            // Worked figure: 7 x 1.2 x 1.2 x 0.984 = 9.92.
            assertEquals(7 * RANGED * 1.2F * ARMOR, lost(boot), 0.01F); // 3.15 x 2 rounds up to 7
            // The firework is placed in the off hand so the next crossbow load is a firework
            // rather than an arrow.
            player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.FIREWORK_ROCKET));
            boot.input("wait 30", "key use 26", "wait 26", "key use", "wait 3");
            // The firework shot leaves the loss where it was and leaves focus_ready_at at or
            // before now, so Focus was neither applied nor spent.
            assertEquals(7 * RANGED * 1.2F * ARMOR, lost(boot), 0.01F);
            assertTrue(state(player).m_128454_("focus_ready_at") <= boot.host.server.m_129783_().m_46467_(), "Focus still ready");
        }
    }
}
