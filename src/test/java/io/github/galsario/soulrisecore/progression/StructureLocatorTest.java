/*
 * Checks the structure survey locators, which search for a target over several server ticks and
 * then give the player a lodestone compass. A test requests a search, and await ticks the game one
 * tick at a time until consumeIssuedTarget returns an "X n, Z n" string. assertCompass then
 * compares that string with the compass tag's lodestone position and display data.
 */
package io.github.galsario.soulrisecore.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bobmowzie.mowziesmobs.server.world.feature.structure.WroughtChamberStructure;
import dev.latvian.mods.kubejs.core.WithPersistentData;
import io.github.galsario.soulrisecore.Boot;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class StructureLocatorTest {
    @Test
    void frostAndDarkTowerSearchesEndWithALodestoneCompass() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = boot.host.player;
            // Each row holds a target key, a compass name and the flag prefix that also keys the
            // stored target X and Z. The two compasses go to slots 0 and 1 in request order.
            String[][] targets = {{"frost", "Northern Basin Compass", "SoulRiseFrostLocator"},
                    {"dark_tower", "Dark Tower Compass", "SoulRiseDarkTowerLocator"}};
            for (int slot = 0; slot < targets.length; slot++) {
                String[] target = targets[slot];
                assertTrue(StructureSurveyLocator.requestExactLocator(player, target[0]));
                String issued = await(boot, () -> StructureSurveyLocator.consumeIssuedTarget(player, target[0]));
                // An issued target is handed out once; a second read gives null.
                assertNull(StructureSurveyLocator.consumeIssuedTarget(player, target[0]));
                CompoundTag tag = player.m_150109_().m_8020_(slot).m_41783_();
                // Frost and dark tower compasses point at Y 70.
                assertCompass(tag, target[1], issued, 70);
                assertTrue(tag.m_128471_(target[2]));
                // The TargetX and TargetZ values under the prefix match the coordinates in the
                // issued string.
                assertEquals(issued, "X " + tag.m_128451_(target[2] + "TargetX") + ", Z " + tag.m_128451_(target[2] + "TargetZ"));
            }
        }
    }

    @Test
    void wroughtSearchValidatesAChamberAndStopsOnceTheWroughtnautIsBeaten() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = boot.host.player;
            assertTrue(WroughtSurveyLocator.requestExactLocator(player));
            String issued = await(boot, () -> WroughtSurveyLocator.consumeIssuedTarget(player));
            CompoundTag tag = player.m_150109_().m_8020_(0).m_41783_();
            // Wrought compasses point at Y 35.
            assertCompass(tag, "Wrought Chamber Compass", issued, 35);
            assertTrue(tag.m_128471_("SoulRiseWroughtLocator"));

            // Each step out tests the four blocks above the cave floor: here the first candidate's wall is found in 20 ticks.
            player.m_6034_(0.0D, 100.0D, -6620.0D);
            assertTrue(WroughtSurveyLocator.requestExactLocator(player));
            boot.input("wait 20");
            assertEquals("X 240, Z -6720", WroughtSurveyLocator.consumeIssuedTarget(player));

            ((WithPersistentData) player).kjs$getPersistentData().m_128379_("soulrise_tier1_ferrous_wroughtnaut", true);
            assertTrue(WroughtSurveyLocator.requestExactLocator(player));
            boot.input("wait 600");
            assertNull(WroughtSurveyLocator.consumeIssuedTarget(player));
            assertTrue(player.m_150109_().m_8020_(2).m_41619_());
        }
    }

    @Test
    void aFullInventoryDropsTheCompassAsAnItem() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = boot.host.player;
            // 2304 arrows fill the 36 main inventory slots at 64 each, so the compass cannot go in
            // and is dropped instead.
            boot.input("/give @s minecraft:arrow 2304");
            assertTrue(StructureSurveyLocator.requestExactLocator(player, "frost"));
            String issued = await(boot, () -> StructureSurveyLocator.consumeIssuedTarget(player, "frost"));
            // The first item entity in the level is taken as the compass, because the arrows all
            // fit and nothing else was dropped.
            ItemStack dropped = StreamSupport.stream(player.m_284548_().m_8583_().spliterator(), false)
                    .filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).m_32055_()).findFirst().orElseThrow();
            assertCompass(dropped.m_41783_(), "Northern Basin Compass", issued, 70);
        }
    }

    @Test
    void unknownTargetsFailedSearchPauseAndLogout() {
        try (Boot boot = new Boot()) {
            ServerPlayer player = boot.host.player;
            // An unknown target is refused at once and leaves nothing to consume.
            assertFalse(StructureSurveyLocator.requestExactLocator(player, "nether_fortress"));
            assertNull(StructureSurveyLocator.consumeIssuedTarget(player, "nether_fortress"));

            // Mowzie's config puts chambers above any terrain: the search runs out, then retries wait 30 s.
            var heightMin = new WroughtChamberStructure(List.of()).getConfig().heightMin;
            heightMin.set(400.0D);
            try {
                int ticks = 0;
                while (WroughtSurveyLocator.requestExactLocator(player) && ticks++ < 5000) boot.input("wait 1");
                assertTrue(ticks < 5000);
                assertNull(WroughtSurveyLocator.consumeIssuedTarget(player));
                // 599 ticks after the failure a request is still refused; one more tick completes
                // the 600-tick pause.
                boot.input("wait 599");
                assertFalse(WroughtSurveyLocator.requestExactLocator(player));
                boot.input("wait 1");
                assertTrue(WroughtSurveyLocator.requestExactLocator(player));
            } finally {
                // The stub's config value is shared, so it is set back to 20 even when an
                // assertion fails.
                heightMin.set(20.0D);
            }

            // A frost search runs for 5 ticks and is then cut off by logout; after logging back
            // in, the owner gets no issued target.
            assertTrue(StructureSurveyLocator.requestExactLocator(player, "frost"));
            boot.input("wait 5");
            boot.host.server.logout(player);
            assertNull(StructureSurveyLocator.consumeIssuedTarget(boot.host.server.login(Main.OWNER), "frost"));
        }
    }

    /**
     * Polls once per tick for up to 1000 ticks, then fails with "no compass issued".
     */
    private static String await(Boot boot, Supplier<String> issued) {
        for (int tick = 0; tick < 1000; tick++) {
            String target = issued.get();
            if (target != null) return target;
            boot.input("wait 1");
        }
        throw new AssertionError("no compass issued");
    }

    /**
     * Rebuilds the lodestone position as "X n, Z n" to compare it with the issued string. The
     * display compound as a whole must also contain that text.
     */
    private static void assertCompass(CompoundTag tag, String name, String issued, int y) {
        assertTrue(tag.m_128469_("display").m_128461_("Name").contains(name), tag::toString);
        CompoundTag lodestone = tag.m_128469_("LodestonePos");
        assertEquals(issued, "X " + lodestone.m_128451_("X") + ", Z " + lodestone.m_128451_("Z"));
        assertEquals(y, lodestone.m_128451_("Y"));
        assertTrue(tag.m_128469_("display").toString().contains(issued), tag::toString);
    }
}
