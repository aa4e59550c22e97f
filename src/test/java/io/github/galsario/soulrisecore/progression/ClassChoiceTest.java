/*
 * Exercises class selection, class-tree purchases, class resets and point-source limits, through
 * simulated client input and direct server calls. Clicks and keys go through Boot.input at fixed
 * GUI coordinates. The frame helper joins the texts of the last rendered frame so that tests can
 * assert on what the screen shows. The state helper reads per-class data under PlayerPersisted,
 * and purchase runs ClassTreeProgression against the Swordsman tree and returns only its message.
 */
package io.github.galsario.soulrisecore.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.classchoice.ClassSelectionScreen;
import io.github.galsario.soulrisecore.client.classchoice.ClientClassSelectionState;
import io.github.galsario.soulrisecore.client.tree.ClassTreeScreen;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanSkill;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanTreeDefinition;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreePointLedger;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.Arrays;
import java.util.function.Supplier;
import net.minecraft.client.KeyMapping;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.client.SkillsClientMod;
import org.junit.jupiter.api.Test;

class ClassChoiceTest {
    /**
     * Card positions in GUI coordinates; any change to the screen layout breaks every test that
     * clicks them.
     */
    private static final String SWORDSMAN_CARD = "click 125 175", ASSASSIN_CARD = "click 319 175";
    private static final String RESET_BUTTON = "click 508 45", ROW_ONE_NODE = "click 320 63";

    /** Boots, confirms the required difficulty and opens the class choice with the skill-tree key. */
    private static Boot boot() {
        return new Boot().input("click 320 300", "key skill_tree");
    }

    private static String frame(Boot boot) {
        return String.join("\n", boot.host.client.lastFrame().texts());
    }

    private static CompoundTag state(ServerPlayer player, String key) {
        // Reads the per-class compound stored under PlayerPersisted in Forge persistent data.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(key);
    }

    private static String purchase(ServerPlayer player, SwordsmanSkill skill) {
        return ClassTreeProgression.purchase(player, SwordsmanTreeDefinition.INSTANCE, skill).message();
    }

    @Test
    void skillTreeKeyOpensClassChoice() {
        try (Boot boot = boot()) {
            assertInstanceOf(ClassSelectionScreen.class, boot.host.client.f_91080_);
            for (SoulRiseClass choice : SoulRiseClass.values()) assertTrue(frame(boot).contains(choice.title()));
        }
    }

    @Test
    void clickingACardChoosesTheClassOnce() {
        try (Boot boot = boot()) {
            // Sends an unknown class id straight through the network layer to test the server's
            // refusal; the one-tick wait lets the reply reach the screen.
            CoreNetwork.sendClassSelection("knight_root");
            boot.input("wait 1");
            assertTrue(frame(boot).contains("Unknown class."));
            // The card click picks Swordsman: the player gains soulrise_swordsman and the screen
            // switches to the Swordsman tree.
            boot.input(SWORDSMAN_CARD);
            assertTrue(boot.host.player.m_19880_().contains("soulrise_swordsman"));
            assertInstanceOf(ClassTreeScreen.class, boot.host.client.f_91080_);
            assertTrue(frame(boot).contains("Swordsman Skill Tree"));
            // A second selection is refused, its message is shown through
            // ClientClassSelectionState, and soulrise_mage is never added.
            CoreNetwork.sendClassSelection("mage_root");
            assertEquals("A class is already selected.", ClientClassSelectionState.visibleMessage());
            assertFalse(boot.host.player.m_19880_().contains("soulrise_mage"));
        }
    }

    @Test
    void clickingANodeBuysItAndTheTreeRefreshes() {
        try (Boot boot = boot()) {
            boot.input(SWORDSMAN_CARD);
            // A newly chosen class starts with no points earned.
            assertTrue(frame(boot).contains("Points: 0 available | 0/0 spent/earned"));
            // The source is set on the server, and the 40-tick wait lets the open tree show the
            // new totals.
            ClassTreePointLedger.setSource(boot.host.player, "soulrise:e1_wroughtnaut", 2);
            boot.input("wait 40");
            assertTrue(frame(boot).contains("Points: 2 available | 0/2 spent/earned"));
            // One rank costs one point: 2 available becomes 1, and spent/earned goes from 0/2 to
            // 1/2.
            boot.input(ROW_ONE_NODE);
            assertTrue(frame(boot).contains("Purchased."), frame(boot));
            assertTrue(frame(boot).contains("Points: 1 available | 1/2 spent/earned"));
            assertEquals(1, state(boot.host.player, "SoulRiseSwordsman").m_128469_("progression").m_128451_("refined_reaction"));
        }
    }

    @Test
    void classResetReturnsToClassChoiceFiveTimes() {
        try (Boot boot = boot()) {
            ServerPlayer player = boot.host.player;
            ClassTreePointLedger.setSource(player, "soulrise:e1_class_trial", 1);
            // The point granted first lets the row-one purchase succeed, so the reset can be seen
            // clearing stored progression.
            boot.input(SWORDSMAN_CARD, ROW_ONE_NODE, RESET_BUTTON);
            assertInstanceOf(ClassSelectionScreen.class, boot.host.client.f_91080_);
            assertFalse(player.m_19880_().contains("soulrise_swordsman"));
            assertFalse(ClassSelectionService.hasChosenClass(player));
            assertFalse(state(player, "SoulRiseSwordsman").m_128441_("progression"));
            // The count starts at five resets; one use leaves 4.
            assertEquals(4, ClassRespecService.remaining(player));
            // Four more choose-and-reset cycles use up the rest, and a sixth choice reopens the
            // tree so the counter can be read.
            for (int i = 0; i < 4; i++) boot.input(SWORDSMAN_CARD, RESET_BUTTON);
            boot.input(SWORDSMAN_CARD);
            assertTrue(frame(boot).contains("Class Reset: 0"));
            // With no resets left, the request is refused and soulrise_swordsman stays.
            CoreNetwork.sendClassRespecRequest();
            boot.input("wait 1");
            assertTrue(frame(boot).contains("No class resets remaining."));
            assertTrue(player.m_19880_().contains("soulrise_swordsman"));
        }
    }

    @Test
    void scriptPointSourcesAreCappedAndClampedAtLogin() {
        try (Boot boot = boot()) {
            ServerPlayer player = boot.host.player;
            Category tree = SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElseThrow();
            // setSource returns true for a known source even when it clamps: e1_dead_king asked
            // for 9 is stored as 3.
            assertTrue(ClassTreePointLedger.setSource(player, "soulrise:e1_dead_king", 9));
            assertEquals(3, tree.getPoints(player, new ResourceLocation("soulrise", "e1_dead_king")));
            // tier1_boss is accepted but holds 0 points.
            assertTrue(ClassTreePointLedger.setSource(player, "soulrise:tier1_boss", 5));
            assertEquals(0, tree.getPoints(player, new ResourceLocation("soulrise", "tier1_boss")));
            assertFalse(ClassTreePointLedger.setSource(player, "soulrise:unknown_source", 1));
            // Each listed source is asked for 5. Their caps, together with the sources set above,
            // sum to 14 earned points.
            for (String source : new String[] {"e1_class_trial", "e1_mutant_creeper", "e1_mutant_skeleton", "e1_wroughtnaut",
                    "e1_supreme_bonescaller", "e1_mutant_enderman", "e1_frostmaw", "e1_mutant_zombie", "e1_umvuthi"}) {
                ClassTreePointLedger.setSource(player, "soulrise:" + source, 5);
            }
            assertEquals(14, ClassTreePointLedger.earnedPoints(player));
            // setPointsSilently writes an over-cap value and an unlisted source past the ledger.
            // Logging out and back in clamps frostmaw from 7 to 2 and drops dev_inspection from 4
            // to 0.
            tree.setPointsSilently(player, new ResourceLocation("soulrise", "e1_frostmaw"), 7);
            tree.setPointsSilently(player, new ResourceLocation("soulrise", "dev_inspection"), 4);
            boot.host.server.logout(player);
            ServerPlayer back = boot.host.server.login(player.m_36316_().getName());
            assertEquals(2, tree.getPoints(back, new ResourceLocation("soulrise", "e1_frostmaw")));
            assertEquals(0, tree.getPoints(back, new ResourceLocation("soulrise", "dev_inspection")));
        }
    }

    @Test
    void pointSourcesAreClampedOnRespawn() {
        try (Boot boot = boot()) {
            Category tree = SkillsAPI.getCategory(ClassTreeProgression.CATEGORY_ID).orElseThrow();
            ResourceLocation frostmaw = new ResourceLocation("soulrise", "e1_frostmaw");
            // Uses the same over-cap value as the login test, this time checked after a death and
            // respawn.
            tree.setPointsSilently(boot.host.player, frostmaw, 7);
            boot.input("/damage @s 1000");
            assertTrue(frame(boot).contains("You Died!"));
            boot.input("click 320 170");
            // Health back at 20 confirms the respawn happened; frostmaw is then clamped to 2
            // again.
            assertEquals(20.0F, boot.host.player.m_21223_());
            assertEquals(2, tree.getPoints(boot.host.player, frostmaw));
        }
    }

    @Test
    void puffishSkillsKeyIsUnboundAtLogin() {
        try (Boot boot = new Boot()) {
            KeyMapping open = SkillsClientMod.OPEN_KEY_BINDING;
            // The Puffish Skills open key must be unbound, must be missing from the client's key
            // list and must not react when pressed by name.
            assertTrue(open.isUnbound());
            assertFalse(Arrays.asList(boot.host.client.f_91066_.f_92059_).contains(open));
            boot.input("key puffish_skills.open");
            assertFalse(open.m_90859_());
        }
    }

    @Test
    void purchaseGatesAndResetFailures() {
        try (Boot boot = boot()) {
            ServerPlayer player = boot.host.player;
            // Before any class is chosen, purchase and reset are both refused with their own
            // messages.
            assertEquals("Select Swordsman Skill Tree first.", purchase(player, SwordsmanSkill.REFINED_REACTION));
            assertEquals("No class resets remaining.", ClassRespecService.use(player).message());
            boot.input(SWORDSMAN_CARD);
            assertEquals("Not enough class-tree points.", purchase(player, SwordsmanSkill.REFINED_REACTION));
            assertEquals("Requires the row 1 skill.", purchase(player, SwordsmanSkill.GOOD_TIMING));
            // Ranks are written straight into the progression compound so each gate is reached
            // without spending points. Each write moves the next purchase past one more gate, so
            // the order matters.
            CompoundTag ranks = SwordsmanTreeDefinition.INSTANCE.progression(player);
            ranks.m_128405_("refined_reaction", 1);
            assertEquals("This skill is already at maximum rank.", purchase(player, SwordsmanSkill.REFINED_REACTION));
            // With Refined Reaction at its maximum rank of 1, Berserker still needs 3 points in
            // row 2.
            assertEquals("Spend 3 points in row 2 first.", purchase(player, SwordsmanSkill.BERSERKER));
            // Three ranks of Good Timing fill row 2; Empowered Counter then needs a specialization
            // first.
            ranks.m_128405_("good_timing", 3);
            assertEquals("Choose one specialization first.", purchase(player, SwordsmanSkill.EMPOWERED_COUNTER));
            ranks.m_128405_("berserker", 1);
            // With Berserker chosen, Duelist is refused as a second specialization.
            assertEquals("Another specialization is already selected.", purchase(player, SwordsmanSkill.DUELIST));
            // The reset succeeds even with directly written ranks. The next reset fails because no
            // class is selected any more.
            assertTrue(ClassRespecService.use(player).success());
            assertEquals("Select a class before resetting it.", ClassRespecService.use(player).message());
        }
    }

    @Test
    void assassinCardStatsComeWithTheClassAndGoWithAClassReset() {
        try (Boot boot = boot()) {
            ServerPlayer player = boot.host.player;
            // Puts four values into one string so a single comparison checks them all.
            Supplier<String> stats = () -> String.format("damage %.1f speed %.2f health %.0f mana %.0f",
                    player.m_21133_(Attributes.f_22281_), player.m_21133_(Attributes.f_22279_), player.m_21233_(),
                    player.m_21133_(AttributeRegistry.MAX_MANA.get()));
            boot.input(ASSASSIN_CARD); // +1 melee damage, +20 % movement speed, -6 maximum health, -70 % maximum mana
            assertEquals("damage 2.0 speed 0.12 health 14 mana 30", stats.get());
            boot.input("click 567 41"); // the Assassin tree's Class Reset button
            // The reset returns all four values to their base.
            assertEquals("damage 1.0 speed 0.10 health 20 mana 100", stats.get());
        }
    }
}
