/*
 * Tests the difficulty layer in a booted game: the required first-login menu and the pause-menu
 * entry, enemy health rescaling that keeps the health ratio, scaling of hostile hits and arrows,
 * commands that tune values and write the common config file, and the parse and permission rules
 * the menu relies on. Menu clicks use GUI coordinates on a 640x360 layout. find() looks up
 * summoned mobs in the server's overworld entity list.
 */
package io.github.galsario.soulrisecore.difficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;
import io.github.galsario.soulrisecore.client.difficulty.ClientDifficultyState;
import io.github.galsario.soulrisecore.client.difficulty.DifficultySelectionScreen;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.Arrow;

import org.junit.jupiter.api.Test;

class DifficultyTest {
    // GUI 640x360: four cards in a row from x 26 (139 wide, 10 apart), y 85..269; Confirm at 215..425 x 296..316.
    private static final String CLICK_HIGH = "click 394 150", CLICK_CONFIRM = "click 320 305";

    private static <T extends Entity> T find(Boot boot, EntityType<T> type) {
        // Returns the first entity of the given type, or null when there is none.
        for (Entity entity : boot.host.server.m_129783_().m_8583_()) {
            if (entity.m_6095_() == type) return (T) entity;
        }
        return null;
    }

    @Test
    void ownerMustChooseOnFirstLoginAndTheChoiceClosesTheMenu() {
        try (Boot boot = new Boot()) {
            boot.input("key escape");
            // Escape does not close the required menu before a choice is made.
            assertInstanceOf(DifficultySelectionScreen.class, boot.host.client.f_91080_, "the required menu stays open");
            boot.input(CLICK_HIGH, CLICK_CONFIRM);
            assertNull(boot.host.client.f_91080_);
            assertTrue(boot.output().contains("[SoulRise] Difficulty set to High."), boot.output());
            DifficultyState state = DifficultyState.get(boot.host.server);
            assertTrue(state.selected());
            assertEquals(DifficultyLevel.HIGH, state.level());
        }
    }

    @Test
    void pauseMenuButtonOpensAClosableMenu() {
        try (Boot boot = new Boot()) {
            // The level is set by command first, so escape opens the pause screen instead.
            boot.input("/soulrise_difficulty set normal", "key escape");
            assertInstanceOf(PauseScreen.class, boot.host.client.f_91080_);
            boot.input("click 560 340"); // "SoulRise Difficulty": 140x20 at the bottom right
            assertInstanceOf(DifficultySelectionScreen.class, boot.host.client.f_91080_);
            boot.input("key escape");
            assertNull(boot.host.client.f_91080_);
        }
    }

    @Test
    void enemyHealthFollowsTheLevelKeepingItsRatio() {
        try (Boot boot = new Boot()) {
            boot.input("/soulrise_difficulty set extreme", "/summon minecraft:zombie");
            LivingEntity zombie = find(boot, EntityType.ZOMBIE);
            assertEquals(40.0F, zombie.m_21233_());
            // On Extreme, the zombie's max health is 40, and a new spawn starts at full health.
            assertEquals(40.0F, zombie.m_21223_());
            boot.input("/damage minecraft:zombie 10");
            float ratio = zombie.m_21223_() / zombie.m_21233_();
            boot.input("/soulrise_difficulty set normal");
            assertTrue(boot.output().contains("refreshed 1 loaded enemies"), boot.output());
            assertEquals(25.0F, zombie.m_21233_());
            // 10 damage leaves 30 of 40 (0.75). After the switch to Normal the max is 25, so
            // health becomes 18.75.
            assertEquals(ratio, zombie.m_21223_() / zombie.m_21233_(), 1.0E-4F);
        }
    }

    @Test
    void hostileHitsAndTheirArrowsAreScaled() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = boot.host.player;
            boot.input("/soulrise_difficulty set extreme", "/summon minecraft:zombie", "/summon minecraft:skeleton");
            boot.input("/damage @s 4 minecraft:mob_attack by minecraft:zombie");
            assertEquals(13.0F, player.m_21223_(), 1.0E-4F); // 4 x 175%
            boot.input("wait 20");
            Arrow arrow = boot.host.server.m_129783_().spawn(EntityType.ARROW,
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_() - 1.5D, MobSpawnType.MOB_SUMMONED);
            arrow.m_5602_(find(boot, EntityType.SKELETON));
            arrow.m_6686_(0.0D, 0.0D, 1.0D, 2.0F, 0.0F); // speed 2 x base 2 = 4 damage
            boot.input("wait 1");
            // The arrow's 4 damage is raised to 175%, which is 7: 13 - 7 = 6.
            assertEquals(6.0F, player.m_21223_(), 1.0E-4F);
        }
    }

    @Test
    void commandsSetOpenAndTuneSavingTheConfig() throws Exception {
        try (Boot boot = new Boot()) {
            int old = DifficultyConfig.damagePercent(DifficultyLevel.HIGH);
            // The original High damage value is saved and restored in finally, because tune writes
            // the shared config file.
            try {
                boot.input("/soulrise_difficulty set high", "/soulrise_difficulty tune high damage 300", "/soulrise_difficulty tune high damage 0");
                assertTrue(boot.output().contains("High enemy damage set to 300%"), boot.output());
                // 0 is rejected by the command's lower bound of 1, so the value stays at 300.
                assertTrue(boot.output().contains("Integer must not be less than 1, found 0"), boot.output());
                // The client's copy already holds 300.
                assertEquals(300, ClientDifficultyState.values(DifficultyLevel.HIGH).damage());
                String file = Files.readString(Path.of("run/config/soulrise_core-common.toml"));
                assertTrue(file.contains("[high]\n\t#Percent of native baseline. 100 = unchanged.\n\t#Range: 1 ~ 1000\n\thealthPercent = 150\n"
                        + "\t#Percent of native baseline. 100 = unchanged.\n\t#Range: 1 ~ 1000\n\tdamagePercent = 300"), file);
                boot.input("/soulrise_difficulty status", "/soulrise_difficulty menu");
                // Status lists health/damage percents for each level. High shows 150/300.
                assertTrue(boot.output().contains("SoulRise difficulty: High | Easy 100/100 | Normal 125/125 | High 150/300"), boot.output());
                assertInstanceOf(DifficultySelectionScreen.class, boot.host.client.f_91080_);
            } finally {
                boot.input("/soulrise_difficulty tune high damage " + old);
            }
        }
    }

    @Test
    void rulesTheMenuRestsOn() {
        // parse ignores surrounding spaces and letter case. Unknown names and null both fall back
        // to EASY.
        assertEquals(DifficultyLevel.HIGH, DifficultyLevel.parse(" High "));
        assertEquals(DifficultyLevel.EASY, DifficultyLevel.parse("hardcore"));
        assertEquals(DifficultyLevel.EASY, DifficultyLevel.parse(null));
        try (Boot boot = new Boot()) {
            // An unknown name sent from the client produces an error message, and the menu stays
            // open.
            CoreNetwork.sendDifficultySelection("hardcore");
            assertEquals("Unknown difficulty.", ClientDifficultyState.visibleMessage());
            assertInstanceOf(DifficultySelectionScreen.class, boot.host.client.f_91080_);
            ServerPlayer guest = boot.host.server.login("Guest");
            // A choice from a second player is ignored, and the level remains unselected.
            DifficultyRuntime.handlePlayerSelection(guest, "extreme");
            assertFalse(DifficultyState.get(boot.host.server).selected());
        }
    }
}
