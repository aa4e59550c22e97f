/*
 * Checks that naturally spawned undead get an enhancedai compound whose alert range and
 * random-stroll multiplier follow the Dead King phase: 32 and 0.5 before it is beaten, 16 and 1.0
 * after. assertPhase reads the two values from the mob's persistent data. The /soulrise_undead
 * commands report, force or reapply the phase.
 */
package io.github.galsario.soulrisecore.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galsario.soulrisecore.Boot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import org.junit.jupiter.api.Test;

class UndeadCoordinationTest {
    @Test
    void naturalUndeadFollowTheDeadKingPhase() {
        try (Boot boot = new Boot()) {
            MinecraftServer server = boot.host.server;
            ServerLevel level = server.m_129783_();
            Mob zombie = level.spawn(EntityType.ZOMBIE, 10.0D, 64.0D, 0.0D, MobSpawnType.NATURAL);
            assertPhase(zombie, 32, 0.5D);
            // A natural pig and a command-spawned skeleton get no enhancedai compound at all.
            assertFalse(level.spawn(EntityType.PIG, 10.0D, 64.0D, 0.0D, MobSpawnType.NATURAL).getPersistentData().m_128441_("enhancedai"));
            assertFalse(level.spawn(EntityType.SKELETON, 10.0D, 64.0D, 0.0D, MobSpawnType.COMMAND).getPersistentData().m_128441_("enhancedai"));

            ServerPlayer ally = server.login("Ally");
            boot.input("/summon irons_spellbooks:dead_king");
            // Ally takes part through m_5706_ before the host's kill. The zombie already alive is
            // then retuned, and new natural undead spawn with the post-phase values.
            for (Entity entity : level.entities()) if (entity.m_7755_().getString().equals("Dead King")) ally.m_5706_(entity);
            boot.input("/damage irons_spellbooks:dead_king 500 minecraft:player_attack by @s");
            assertPhase(zombie, 16, 1.0D);
            assertPhase(level.spawn(EntityType.SKELETON, 10.0D, 64.0D, 0.0D, MobSpawnType.NATURAL), 16, 1.0D);
            boot.input("/soulrise_undead status");
            assertTrue(boot.output().contains("[SoulRise] undead coordination: phase=post-Dead-King, alert=16, strollMultiplier=1.0"));

            boot.input("/soulrise_undead pre_dead_king");
            // Forcing pre-Dead-King retunes both loaded natural undead, the zombie and the second
            // skeleton.
            assertTrue(boot.output().contains("[SoulRise] undead coordination forced to pre-Dead-King; retuned 2 loaded natural undead."));
            assertPhase(zombie, 32, 0.5D);

            server.logout(ally);
            server.login("Ally");
            // After Ally logs out and back in, the zombie is back at the post-Dead-King values.
            assertPhase(zombie, 16, 1.0D);
            boot.input("/soulrise_undead retune_loaded");
            assertTrue(boot.output().contains("[SoulRise] retuned 2 loaded natural undead near players."));
        }
    }

    private static void assertPhase(Mob mob, int alertRange, double strollMultiplier) {
        CompoundTag enhancedAi = mob.getPersistentData().m_128469_("enhancedai");
        assertEquals(alertRange, enhancedAi.m_128469_("targeting").m_128451_("alert_range"));
        assertEquals(strollMultiplier, enhancedAi.m_128469_("random_stroll").m_128457_("random_stroll_chance_multiplier"));
    }
}
