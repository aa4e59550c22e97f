/*
 * Links the tuning of naturally spawned coordinated undead to a saved Dead King phase. Tagged
 * natural spawns are marked and given enhancedai alert and stroll values for the current phase. A
 * Dead King death outside the gauntlet, or a login by a player whose KubeJS data holds the proof
 * flag, flips the phase once and retunes marked mobs near players. Operator commands print, force
 * or reapply the phase, and every path reads the same flag through DeadKingUndeadState.
 */
package io.github.galsario.soulrisecore.world;

import com.mojang.brigadier.CommandDispatcher;

import dev.latvian.mods.kubejs.core.WithPersistentData;

import io.github.galsario.soulrisecore.SoulRiseCore;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UndeadCoordinationHook {
    private static final ResourceLocation DEAD_KING = new ResourceLocation("irons_spellbooks", "dead_king");
    private static final TagKey<EntityType<?>> COORDINATED_UNDEAD = TagKey.m_203882_(
        Registries.f_256939_,
        new ResourceLocation("soulrise", "dead_king_coordinated_undead")
    );
    /**
     * Persistent-data flag set at spawn. retuneLoadedNearPlayers touches only mobs that carry it,
     * so spawner or command spawns are never retuned.
     */
    private static final String NATURAL_CANDIDATE = "soulrise_core_dead_king_natural_undead";
    private static final String GAUNTLET_TARGET_TAG = "soulrise_gauntlet_target";
    private static final String DEAD_KING_PROOF = "soulrise_tier2_dead_king";
    /**
     * Before the Dead King falls, mobs get an alert range of 32 and a stroll multiplier of 0.5.
     * Afterwards they get 16 and 1.0.
     */
    private static final int PRE_DEAD_KING_ALERT_RANGE = 32;
    private static final int POST_DEAD_KING_ALERT_RANGE = 16;
    private static final double PRE_DEAD_KING_STROLL_MULTIPLIER = 0.5D;
    private static final double POST_DEAD_KING_STROLL_MULTIPLIER = 1.0D;
    /**
     * Amount by which each player's bounding box is grown when searching for mobs to retune.
     */
    private static final double RETUNE_RADIUS = 128.0D;

    private UndeadCoordinationHook() {
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (level.m_46472_() != Level.f_46428_ || !mob.m_6095_().m_204039_(COORDINATED_UNDEAD)) {
            return;
        }

        MobSpawnType spawnType = event.getSpawnType();
        // Any spawn type other than NATURAL or CHUNK_GENERATION is left untouched and never
        // marked.
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
            return;
        }

        // The mark must be written here, because later retunes cannot find unmarked mobs.
        mob.getPersistentData().m_128379_(NATURAL_CANDIDATE, true);
        applyEnhancedAiData(mob, DeadKingUndeadState.get(level.m_7654_()).deadKingDefeated());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // Kills of entities carrying the gauntlet tag never count as defeating the Dead King.
        if (event.getEntity().m_19880_().contains(GAUNTLET_TARGET_TAG)) {
            return;
        }

        // Compares the registry key of the dying entity's type, so only irons_spellbooks:dead_king
        // proceeds.
        if (!DEAD_KING.equals(BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()))) {
            return;
        }

        MinecraftServer server = event.getEntity().m_20194_();
        if (server == null) {
            return;
        }

        DeadKingUndeadState state = DeadKingUndeadState.get(server);
        // True only on the first transition, so a later Dead King kill neither retunes nor logs
        // again.
        if (state.setDeadKingDefeated(true)) {
            int retuned = retuneLoadedNearPlayers(server);
            SoulRiseCore.LOGGER.info(
                "Dead King defeated: undead coordination degraded (alert {} -> {}, stroll x{} -> x{}); retuned {} loaded natural undead",
                PRE_DEAD_KING_ALERT_RANGE,
                POST_DEAD_KING_ALERT_RANGE,
                PRE_DEAD_KING_STROLL_MULTIPLIER,
                POST_DEAD_KING_STROLL_MULTIPLIER,
                retuned
            );
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Carries a victory already recorded in the player's KubeJS data over to the world state
        CompoundTag progression = ((WithPersistentData) player).kjs$getPersistentData();
        if (!progression.m_128471_(DEAD_KING_PROOF)) {
            return;
        }

        MinecraftServer server = player.m_284548_().m_7654_();
        DeadKingUndeadState state = DeadKingUndeadState.get(server);
        // If the world already records the victory, the login changes nothing and nothing is
        // retuned.
        if (state.setDeadKingDefeated(true)) {
            int retuned = retuneLoadedNearPlayers(server);
            SoulRiseCore.LOGGER.info(
                "Migrated existing Dead King victory into undead-coordination world state for {}; retuned {} loaded natural undead",
                player.m_36316_().getName(),
                retuned
            );
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Writes enhancedai.targeting.alert_range and
     * enhancedai.random_stroll.random_stroll_chance_multiplier into persistent data. Any other
     * keys already in those compounds are kept. For example, postDeadKing false gives 32 and 0.5,
     * and true gives 16 and 1.0.
     */
    private static void applyEnhancedAiData(Mob mob, boolean postDeadKing) {
        CompoundTag data = mob.getPersistentData();
        CompoundTag enhancedAi = getOrCreateCompound(data, "enhancedai");
        CompoundTag targeting = getOrCreateCompound(enhancedAi, "targeting");
        targeting.m_128405_("alert_range", postDeadKing ? POST_DEAD_KING_ALERT_RANGE : PRE_DEAD_KING_ALERT_RANGE);
        CompoundTag randomStroll = getOrCreateCompound(enhancedAi, "random_stroll");
        randomStroll.m_128347_(
            "random_stroll_chance_multiplier",
            postDeadKing ? POST_DEAD_KING_STROLL_MULTIPLIER : PRE_DEAD_KING_STROLL_MULTIPLIER
        );
    }

    /**
     * An existing compound is returned as is, so writes into it land in parent. Otherwise a new
     * empty compound is stored under key and returned.
     */
    private static CompoundTag getOrCreateCompound(CompoundTag parent, String key) {
        // 10 is the compound tag type id
        if (parent.m_128425_(key, 10)) {
            return parent.m_128469_(key);
        }
        CompoundTag child = new CompoundTag();
        parent.m_128365_(key, child);
        return child;
    }

    /**
     * Reads the phase once, then reapplies it to every living, tagged and marked mob within the
     * grown box of each player in the level returned by server.m_129783_(). Returns the number of
     * distinct mobs touched.
     */
    private static int retuneLoadedNearPlayers(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        boolean postDeadKing = DeadKingUndeadState.get(server).deadKingDefeated();
        Set<UUID> retuned = new HashSet<>();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Players in any other level contribute no search area.
            if (player.m_284548_() != overworld) {
                continue;
            }

            AABB area = player.m_20191_().m_82400_(RETUNE_RADIUS);
            for (Mob mob : overworld.m_6443_(
                Mob.class,
                area,
                candidate -> candidate.m_6084_()
                    && candidate.m_6095_().m_204039_(COORDINATED_UNDEAD)
                    && candidate.getPersistentData().m_128471_(NATURAL_CANDIDATE)
            )) {
                // Boxes of nearby players overlap. With two players 50 blocks apart, a mob in both
                // boxes is added once, tuned once and counted once.
                if (retuned.add(mob.m_20148_())) {
                    applyEnhancedAiData(mob, postDeadKing);
                }
            }
        }
        return retuned.size();
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Requires permission level 2. The bare command behaves like status.
        dispatcher.register(Commands.m_82127_("soulrise_undead")
            .requires(source -> source.m_6761_(2))
            .executes(context -> printStatus(context.getSource()))
            .then(Commands.m_82127_("status")
                .executes(context -> printStatus(context.getSource())))
            .then(Commands.m_82127_("pre_dead_king")
                .executes(context -> setPhase(context.getSource(), false)))
            .then(Commands.m_82127_("post_dead_king")
                .executes(context -> setPhase(context.getSource(), true)))
            .then(Commands.m_82127_("retune_loaded")
                .executes(context -> retuneCommand(context.getSource()))));
    }

    private static int printStatus(CommandSourceStack source) {
        boolean post = DeadKingUndeadState.get(source.m_81377_()).deadKingDefeated();
        source.m_288197_(() -> Component.m_237113_(
            "[SoulRise] undead coordination: phase="
                + (post ? "post-Dead-King" : "pre-Dead-King")
                + ", alert="
                + (post ? POST_DEAD_KING_ALERT_RANGE : PRE_DEAD_KING_ALERT_RANGE)
                + ", strollMultiplier="
                + (post ? POST_DEAD_KING_STROLL_MULTIPLIER : PRE_DEAD_KING_STROLL_MULTIPLIER)
        ), false);
        // The command result is 1 in the post-Dead-King phase and 0 before it.
        return post ? 1 : 0;
    }

    private static int setPhase(CommandSourceStack source, boolean defeated) {
        // The change flag is ignored, so forcing the current phase still retunes and reports.
        DeadKingUndeadState.get(source.m_81377_()).setDeadKingDefeated(defeated);
        int retuned = retuneLoadedNearPlayers(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(
            "[SoulRise] undead coordination forced to "
                + (defeated ? "post-Dead-King" : "pre-Dead-King")
                + "; retuned "
                + retuned
                + " loaded natural undead."
        ), true);
        // The command result is the number of mobs retuned.
        return retuned;
    }

    private static int retuneCommand(CommandSourceStack source) {
        // Reapplies the saved phase without changing it, for mobs whose data is out of step.
        int retuned = retuneLoadedNearPlayers(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(
            "[SoulRise] retuned "
                + retuned
                + " loaded natural undead near players."
        ), false);
        return retuned;
    }
}
