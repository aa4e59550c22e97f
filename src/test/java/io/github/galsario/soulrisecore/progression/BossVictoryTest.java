/*
 * Drives a booted game through scripted commands to check who gets credit for a boss victory. Each
 * test summons and damages a boss through Boot.input, then reads the KubeJS persistent-data flags,
 * the PendingBossCredits queue or the captured chat output. Each test opens its own Boot in
 * try-with-resources, so no player, party or flag carries over into another test.
 */
package io.github.galsario.soulrisecore.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.latvian.mods.kubejs.core.WithPersistentData;
import io.github.galsario.soulrisecore.Boot;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import org.junit.jupiter.api.Test;

class BossVictoryTest {
    /**
     * count matches whole output lines, so the leading escape and every character must agree. The
     * expected counts below are therefore numbers of chat lines, one for each credited player.
     */
    private static final String FROSTMAW_LINE = "[CHAT] \u00a76[SoulRise] First victory over Frostmaw: +2 permanent class-tree points.";

    @Test
    void firstVictoryCreditsParticipantsAndNearbyPartyOnce() {
        try (Boot boot = new Boot()) {
            MinecraftServer server = boot.host.server;
            ServerPlayer ally = server.login("Ally");
            ServerPlayer far = server.login("Far");
            far.m_6034_(100.0D, 64.0D, 0.0D);
            Team party = TeamManager.of(server).createParty(boot.host.player, "raid");
            TeamManager.of(server).joinParty(ally, party);
            TeamManager.of(server).joinParty(far, party);
            // Only the first 10 damage names the host as attacker, and the killing blow 20 ticks
            // later has no attacker. Credit must therefore come from earlier participation, not
            // from the final hit.
            boot.input("/summon mowziesmobs:frostmaw", "/damage mowziesmobs:frostmaw 10 minecraft:player_attack by @s",
                    "wait 20", "/damage mowziesmobs:frostmaw 500");
            // Ally never attacks, so its flags come through the party; each credited player gets
            // both the victory flag and the sync-pending flag.
            for (ServerPlayer player : new ServerPlayer[] {boot.host.player, ally}) {
                assertTrue(kjs(player).m_128471_("soulrise_tier1_frostmaw"));
                assertTrue(kjs(player).m_128471_("soulrise_core_boss_sync_pending"));
            }
            // Far joined the same party yet gets nothing, so party credit has a further condition
            // that Far fails after its m_6034_ call.
            assertFalse(kjs(far).m_128471_("soulrise_tier1_frostmaw"));
            assertEquals(2, count(boot.output(), FROSTMAW_LINE));
            // A second kill by the same host adds no chat line, so the bonus is given only on a
            // player's first victory.
            boot.input("/summon mowziesmobs:frostmaw", "/damage mowziesmobs:frostmaw 500 minecraft:player_attack by @s");
            assertEquals(2, count(boot.output(), FROSTMAW_LINE));
        }
    }

    @Test
    void offlineParticipantIsCreditedAtNextLoginAndUnknownKeysStayQueued() {
        try (Boot boot = new Boot()) {
            MinecraftServer server = boot.host.server;
            ServerPlayer ally = server.login("Ally");
            boot.input("/summon mowziesmobs:frostmaw");
            // Ally takes part through m_5706_ on the boss and logs out before the kill, so its
            // credit has to be queued.
            ally.m_5706_(nearest(boot, "Frostmaw"));
            server.logout(ally);
            // A key with no known boss is queued by hand next to the real credit, to check that it
            // is left alone.
            PendingBossCredits.get(server).enqueue(ally.m_20148_(), "soulrise_unknown_boss");
            boot.input("/damage mowziesmobs:frostmaw 500 minecraft:player_attack by @s");
            // Both keys wait in the queue, and the single chat line so far is the host's.
            assertEquals(Set.of("soulrise_tier1_frostmaw", "soulrise_unknown_boss"), PendingBossCredits.get(server).pendingFor(ally.m_20148_()));
            assertEquals(1, count(boot.output(), FROSTMAW_LINE));
            // Logging in again moves the known key into KubeJS data and announces it, bringing the
            // count to 2, while the unknown key stays queued.
            ServerPlayer back = server.login("Ally");
            assertTrue(kjs(back).m_128471_("soulrise_tier1_frostmaw"));
            assertEquals(2, count(boot.output(), FROSTMAW_LINE));
            assertEquals(Set.of("soulrise_unknown_boss"), PendingBossCredits.get(server).pendingFor(ally.m_20148_()));
        }
    }

    @Test
    void stageTwoTakesOverParticipantsAndGauntletTag() {
        try (Boot boot = new Boot()) {
            boot.input("/summon born_in_chaos_v1:supreme_bonescaller",
                    "/damage born_in_chaos_v1:supreme_bonescaller 10 minecraft:player_attack by @s",
                    "/tag born_in_chaos_v1:supreme_bonescaller add soulrise_gauntlet_target",
                    "/summon born_in_chaos_v1:supreme_bonescaller_stage_2");
            // The gauntlet tag on stage one passes to the newly summoned stage two.
            assertTrue(nearest(boot, "Supreme Bonescaller Stage 2").m_19880_().contains("soulrise_gauntlet_target"));
            boot.input("/damage born_in_chaos_v1:supreme_bonescaller_stage_2 500");
            // Killing a tagged stage two sets no flag.
            assertFalse(kjs(boot.host.player).m_128471_("soulrise_e1_supreme_bonescaller"));
            // With the tag gone, a fresh stage two killed by an unattributed hit still credits the
            // host, whose only damage was to stage one. The singular "point." wording matches the
            // +1 award.
            boot.input("/tag born_in_chaos_v1:supreme_bonescaller remove soulrise_gauntlet_target",
                    "/summon born_in_chaos_v1:supreme_bonescaller_stage_2", "/damage born_in_chaos_v1:supreme_bonescaller_stage_2 500");
            assertTrue(boot.output().contains("[SoulRise] First victory over Supreme Bonescaller: +1 permanent class-tree point."), boot.output());
        }
    }

    @Test
    void legacyForgeRecordsMoveIntoKubeJsDataAtLogin() {
        try (Boot boot = new Boot()) {
            // createPlayer gives a player that has not been placed yet. The old Forge-data flags
            // can therefore be written before placeNewPlayer runs the login handling.
            ServerPlayer veteran = boot.host.server.createPlayer("Veteran");
            veteran.getPersistentData().m_128379_("soulrise_tier1_frostmaw", true);
            veteran.getPersistentData().m_128379_("soulrise_tier3_ignis", true);
            boot.host.server.m_6846_().placeNewPlayer(veteran);
            // Login reports how many legacy records it moved, copies each flag into KubeJS data
            // and removes it from Forge persistent data.
            assertTrue(boot.output().contains("Recovered 2 boss victory record(s) from the previous Core build."), boot.output());
            assertTrue(kjs(veteran).m_128471_("soulrise_tier1_frostmaw") && kjs(veteran).m_128471_("soulrise_tier3_ignis"));
            assertFalse(veteran.getPersistentData().m_128441_("soulrise_tier1_frostmaw"));
        }
    }

    @Test
    void carriersNeverCreditLivesCountDownAndTamedDamageCountsForItsOwner() {
        try (Boot boot = new Boot()) {
            CompoundTag data = kjs(boot.host.player);
            // A full kill of stage one by the host sets no flag; the test name counts it as a
            // carrier.
            boot.input("/summon born_in_chaos_v1:supreme_bonescaller", "/damage born_in_chaos_v1:supreme_bonescaller 500 minecraft:player_attack by @s");
            assertFalse(data.m_128471_("soulrise_e1_supreme_bonescaller"));

            boot.input("/summon mutantmonsters:mutant_zombie");
            // The first three deaths only count down the mutant zombie's lives, each followed by a
            // 20-tick wait. Only the fourth kill sets the flag.
            for (int death = 1; death <= 3; death++) {
                boot.input("/damage mutantmonsters:mutant_zombie 500 minecraft:player_attack by @s", "wait 20");
                assertFalse(data.m_128471_("soulrise_tier1_mutant_zombie"));
            }
            boot.input("/damage mutantmonsters:mutant_zombie 500 minecraft:player_attack by @s");
            assertTrue(data.m_128471_("soulrise_tier1_mutant_zombie"));

            boot.input("/summon minecraft:wolf");
            ((TamableAnimal) nearest(boot, "Wolf")).m_21816_(boot.host.player.m_20148_());
            boot.input("/summon mowziesmobs:frostmaw", "/damage mowziesmobs:frostmaw 10 minecraft:mob_attack by minecraft:wolf",
                    "wait 20", "/damage mowziesmobs:frostmaw 500");
            assertTrue(data.m_128471_("soulrise_tier1_frostmaw"));
        }
    }

    /**
     * Reads the KubeJS persistent data, which the legacy test shows to be separate from the Forge
     * persistent data.
     */
    private static CompoundTag kjs(ServerPlayer player) {
        return ((WithPersistentData) player).kjs$getPersistentData();
    }

    /**
     * Only exact whole-line matches count; a line that merely contains the text does not.
     */
    private static long count(String output, String line) {
        return output.lines().filter(line::equals).count();
    }

    /**
     * Returns the first match in the level's entity iteration order, not the closest one. It
     * throws an AssertionError carrying the name when nothing matches.
     */
    private static Entity nearest(Boot boot, String name) {
        for (Entity entity : boot.host.server.m_129783_().entities()) {
            if (entity.m_7755_().getString().equals(name) && entity.m_6084_()) return entity;
        }
        throw new AssertionError(name);
    }
}
