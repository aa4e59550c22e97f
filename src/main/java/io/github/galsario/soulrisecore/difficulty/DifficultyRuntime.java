/*
 * Applies the world's saved difficulty to hostile mobs on the server. Health is scaled through an
 * attribute modifier when a hostile living entity joins a level or when loaded enemies are
 * reconciled, and hostile-caused damage to players is scaled in the damage event. The level comes
 * from DifficultyState and the percentages come from DifficultyConfig, and both are read fresh on
 * each use. Players who pass canManage can choose a level through a client menu driven by
 * DifficultyStatePacket or through the soulrise_difficulty command tree. A choice stores the
 * level, reconciles loaded enemies, then pushes the new state to every online player.
 */
package io.github.galsario.soulrisecore.difficulty;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.network.DifficultyStatePacket;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DifficultyRuntime {
    /**
     * Passed both to the m_22120_ call and to the new modifier in reconcileHealth, so repeated
     * reconciles always address the same modifier identity.
     */
    private static final UUID HEALTH_MODIFIER_UUID = UUID.fromString("e8cb1f3b-ad79-47cf-bc72-d1bf77205365");
    private static final String HEALTH_MODIFIER_NAME = "SoulRise difficulty health";

    private DifficultyRuntime() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled. The menu is forced open only while no level has been
        // selected and the player can manage; every other login just receives the current state.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DifficultyState state = DifficultyState.get(player.m_284548_().m_7654_());
        if (!state.selected() && canManage(player)) {
            openPlayerMenu(player, true);
        } else {
            sendState(player, false, false, false, "");
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Skips non-server levels, non-living entities and anything isHostile rejects; hostiles
        // get the current level's health multiplier as they join, so new mobs match the setting
        // without a manual refresh.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof LivingEntity entity) || !isHostile(entity)) {
            return;
        }
        DifficultyState state = DifficultyState.get(level.m_7654_());
        DifficultyLevel difficulty = state.level();
        reconcileHealth(entity, DifficultyConfig.healthMultiplier(difficulty));
    }

    /**
     * Applies the configured hostile-caused damage multiplier to the damage a player
     * receives, after armor and other mitigation have already been resolved.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerDamage(LivingDamageEvent event) {
        // Zero or negative amounts and non-player victims are left alone; LOW priority places this
        // after normal-priority listeners, so their changes to the amount are already included.
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) return;
        LivingEntity attacker = resolveHostileCauser(event.getSource());
        if (attacker == null) return;
        DifficultyLevel difficulty = DifficultyState.get(player.m_284548_().m_7654_()).level();
        float multiplier = DifficultyConfig.damageMultiplier(difficulty);
        // At 100% the amount is untouched; otherwise, e.g. at Extreme's default 175, an 8-point
        // hit becomes 14.
        if (multiplier != 1.0F) {
            event.setAmount(event.getAmount() * multiplier);
        }
    }

    /**
     * True when m_7779_ accepts the player's m_36316_() or when m_20310_(2) holds; the same result
     * gates the menu and the selection handler, and it is sent in every DifficultyStatePacket.
     */
    public static boolean canManage(ServerPlayer player) {
        MinecraftServer server = player.m_284548_().m_7654_();
        return server.m_7779_(player.m_36316_()) || player.m_20310_(2);
    }

    /**
     * Non-managers get a closed state with a refusal message instead of the menu. required becomes
     * a must-choose flag only while the world has no selection, so opening the menu after a choice
     * sends it as false.
     */
    public static void openPlayerMenu(ServerPlayer player, boolean required) {
        if (!canManage(player)) {
            sendState(player, false, false, false, "Only the world owner or an operator can change SoulRise difficulty.");
            return;
        }
        boolean mustChoose = required && !DifficultyState.get(player.m_284548_().m_7654_()).selected();
        sendState(player, true, mustChoose, false, "");
    }

    /**
     * Compares levelId with each level's id after trimming and lower-casing, so "Extreme " selects
     * EXTREME; unlike DifficultyLevel.parse, unmatched text is rejected rather than falling back
     * to EASY.
     */
    public static void handlePlayerSelection(ServerPlayer player, String levelId) {
        if (!canManage(player)) {
            sendState(player, false, false, false, "Only the world owner or an operator can change SoulRise difficulty.");
            return;
        }
        DifficultyLevel level = null;
        String normalized = levelId == null ? "" : levelId.trim().toLowerCase(Locale.ROOT);
        for (DifficultyLevel candidate : DifficultyLevel.values()) {
            if (candidate.id().equals(normalized)) {
                level = candidate;
                break;
            }
        }
        // On an unknown id the menu stays open with an error message, and it is still marked
        // required if nothing has been chosen yet.
        if (level == null) {
            sendState(player, true, !DifficultyState.get(player.m_284548_().m_7654_()).selected(), false, "Unknown difficulty.");
            return;
        }
        // closeMenus is true, so every online client receives a close flag together with the
        // confirmation message.
        applyDifficulty(player.m_284548_().m_7654_(), level, "Difficulty set to " + level.displayName() + ".", true);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * The whole tree requires m_6761_(2) on the source. The bare command and status both print the
     * status, set applies a level, tune writes one percent for one level, and refresh re-applies
     * health to loaded enemies.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("soulrise_difficulty")
                .requires(source -> source.m_6761_(2))
                .executes(context -> printStatus(context.getSource()))
                .then(Commands.m_82127_("status")
                        .executes(context -> printStatus(context.getSource())))
                .then(Commands.m_82127_("menu")
                        .executes(context -> openCommandMenu(context.getSource())))
                .then(Commands.m_82127_("refresh")
                        .executes(context -> refresh(context.getSource())))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82127_("easy").executes(context -> setDifficulty(context.getSource(), DifficultyLevel.EASY)))
                        .then(Commands.m_82127_("normal").executes(context -> setDifficulty(context.getSource(), DifficultyLevel.NORMAL)))
                        .then(Commands.m_82127_("high").executes(context -> setDifficulty(context.getSource(), DifficultyLevel.HIGH)))
                        .then(Commands.m_82127_("extreme").executes(context -> setDifficulty(context.getSource(), DifficultyLevel.EXTREME))))
                .then(Commands.m_82127_("tune")
                        .then(tuneLevel("easy", DifficultyLevel.EASY))
                        .then(tuneLevel("normal", DifficultyLevel.NORMAL))
                        .then(tuneLevel("high", DifficultyLevel.HIGH))
                        .then(tuneLevel("extreme", DifficultyLevel.EXTREME))));
    }

    /**
     * Builds the health and damage branches for one level; the argument is bounded to 1–1000 like
     * the config values, so tune can't write a percent outside that range.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> tuneLevel(String literal, DifficultyLevel level) {
        return Commands.m_82127_(literal)
                .then(Commands.m_82127_("health").then(Commands.m_82129_("percent", IntegerArgumentType.integer(1, 1000))
                        .executes(context -> tuneHealth(context.getSource(), level, IntegerArgumentType.getInteger(context, "percent")))))
                .then(Commands.m_82127_("damage").then(Commands.m_82129_("percent", IntegerArgumentType.integer(1, 1000))
                        .executes(context -> tuneDamage(context.getSource(), level, IntegerArgumentType.getInteger(context, "percent")))));
    }

    /**
     * The command result is the count of reconciled enemies, so a world with no loaded hostiles
     * returns 0 even though the level was set.
     */
    private static int setDifficulty(CommandSourceStack source, DifficultyLevel level) {
        int updated = applyDifficulty(source.m_81377_(), level, "Difficulty set to %s.".formatted(level.displayName()), true);
        source.m_288197_(() -> Component.m_237113_("SoulRise difficulty: %s | enemy HP %d%% | enemy damage %d%% | refreshed %d loaded enemies"
                .formatted(level.displayName(), DifficultyConfig.healthPercent(level), DifficultyConfig.damagePercent(level), updated)), true);
        return updated;
    }

    private static int openCommandMenu(CommandSourceStack source) {
        // Any exception raised while resolving the source as a player or opening the menu is
        // reported with the player-only message and result 0.
        try {
            openPlayerMenu(source.m_81375_(), false);
            return 1;
        } catch (Exception ignored) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
    }

    /**
     * The level is stored before anything else, because reconcileLoadedEnemies uses it and
     * sendState reads it back from DifficultyState for each player; setLevel also marks the
     * world's choice as made.
     */
    private static int applyDifficulty(MinecraftServer server, DifficultyLevel level, String message, boolean closeMenus) {
        DifficultyState state = DifficultyState.get(server);
        state.setLevel(level);
        int updated = reconcileLoadedEnemies(server, level);
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            sendState(online, false, false, closeMenus, message);
        }
        return updated;
    }

    private static int tuneHealth(CommandSourceStack source, DifficultyLevel level, int percent) {
        DifficultyConfig.setHealthPercent(level, percent);
        int updated = 0;
        // Only the active level's health percent affects current mobs, so loaded enemies are
        // reconciled only when the tuned level is the active one; every client then gets the
        // updated table.
        if (DifficultyState.get(source.m_81377_()).level() == level) {
            updated = reconcileLoadedEnemies(source.m_81377_(), level);
        }
        syncAll(source.m_81377_());
        // Copied into a local that is never reassigned, because the message lambda can't capture
        // updated, which may be reassigned above.
        int refreshed = updated;
        source.m_288197_(() -> Component.m_237113_(String.format("%s enemy HP set to %d%%%s",
                level.displayName(), percent,
                refreshed > 0 ? " | refreshed " + refreshed + " loaded enemies" : "")), true);
        return percent;
    }

    /**
     * Damage is read from config on every hit, so no entity needs refreshing; only the clients'
     * tables are resynced.
     */
    private static int tuneDamage(CommandSourceStack source, DifficultyLevel level, int percent) {
        DifficultyConfig.setDamagePercent(level, percent);
        syncAll(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(String.format("%s enemy damage set to %d%% | applies from the next hostile hit", level.displayName(), percent)), true);
        return percent;
    }

    /**
     * No open, required or close flag and an empty message, so clients only get refreshed values.
     */
    private static void syncAll(MinecraftServer server) {
        for (ServerPlayer online : server.m_6846_().m_11314_()) {
            sendState(online, false, false, false, "");
        }
    }

    /**
     * Each packet carries all eight percentages, the world's current level id, its selected flag
     * and the recipient's own canManage result; a null message is sent as an empty string.
     */
    private static void sendState(ServerPlayer player, boolean open, boolean required, boolean close, String message) {
        DifficultyState state = DifficultyState.get(player.m_284548_().m_7654_());
        CoreNetwork.sendToPlayer(player, new DifficultyStatePacket(open, required, close, state.selected(), canManage(player), state.level().id(),
                DifficultyConfig.healthPercent(DifficultyLevel.EASY), DifficultyConfig.damagePercent(DifficultyLevel.EASY),
                DifficultyConfig.healthPercent(DifficultyLevel.NORMAL), DifficultyConfig.damagePercent(DifficultyLevel.NORMAL),
                DifficultyConfig.healthPercent(DifficultyLevel.HIGH), DifficultyConfig.damagePercent(DifficultyLevel.HIGH),
                DifficultyConfig.healthPercent(DifficultyLevel.EXTREME), DifficultyConfig.damagePercent(DifficultyLevel.EXTREME),
                message == null ? "" : message));
    }

    /**
     * Re-applies the active level's health multiplier to every loaded living hostile without
     * changing the stored level or notifying clients.
     */
    private static int refresh(CommandSourceStack source) {
        DifficultyLevel level = DifficultyState.get(source.m_81377_()).level();
        int updated = reconcileLoadedEnemies(source.m_81377_(), level);
        source.m_288197_(() -> Component.m_237113_(String.format("Refreshed %d loaded enemies for %s (%d%% HP / %d%% damage)",
                updated, level.displayName(), DifficultyConfig.healthPercent(level), DifficultyConfig.damagePercent(level))), false);
        return updated;
    }

    /**
     * Always returns 1; "(not selected)" is appended while the world has the default level and no
     * choice has been recorded.
     */
    private static int printStatus(CommandSourceStack source) {
        DifficultyState state = DifficultyState.get(source.m_81377_());
        DifficultyLevel current = state.level();
        source.m_288197_(() -> Component.m_237113_(String.format("SoulRise difficulty: %s%s | Easy %d/%d | Normal %d/%d | High %d/%d | Extreme %d/%d (HP%%/damage%%)",
                current.displayName(), state.selected() ? "" : " (not selected)",
                DifficultyConfig.healthPercent(DifficultyLevel.EASY), DifficultyConfig.damagePercent(DifficultyLevel.EASY),
                DifficultyConfig.healthPercent(DifficultyLevel.NORMAL), DifficultyConfig.damagePercent(DifficultyLevel.NORMAL),
                DifficultyConfig.healthPercent(DifficultyLevel.HIGH), DifficultyConfig.damagePercent(DifficultyLevel.HIGH),
                DifficultyConfig.healthPercent(DifficultyLevel.EXTREME), DifficultyConfig.damagePercent(DifficultyLevel.EXTREME))), false);
        return 1;
    }

    /**
     * Walks every entity in every level from m_129785_; the count includes hostiles whose health
     * was already at the target, so it counts entities visited rather than entities changed.
     */
    private static int reconcileLoadedEnemies(MinecraftServer server, DifficultyLevel level) {
        int updated = 0;
        double multiplier = DifficultyConfig.healthMultiplier(level);
        for (ServerLevel serverLevel : server.m_129785_()) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof LivingEntity living && isHostile(living) && living.m_6084_()) {
                    reconcileHealth(living, multiplier);
                    updated++;
                }
            }
        }
        return updated;
    }

    /**
     * Keeps the health fraction while the modifier changes: the ratio is taken first and then
     * applied to the new maximum. E.g. with 10 of 20 and a multiplier of 1.5, the ratio is 0.5 and
     * the modifier amount is 0.5 under MULTIPLY_TOTAL; if nothing else changes the maximum it
     * becomes 30, and health becomes 15.
     */
    private static void reconcileHealth(LivingEntity living, double multiplier) {
        AttributeInstance maxHealth = living.m_21051_(Attributes.f_22276_);
        // Entities without this attribute, or for which m_6084_ is false, are skipped.
        if (maxHealth == null || !living.m_6084_()) return;
        float oldMax = living.m_21233_();
        float oldHealth = living.m_21223_();
        // A zero oldMax would divide by zero, so the ratio falls back to 1.
        double ratio = oldMax > 0.0F ? oldHealth / oldMax : 1.0D;
        maxHealth.m_22120_(HEALTH_MODIFIER_UUID);
        // Within 0.0001 of 1 (Easy's default 100%, for instance) no modifier is attached;
        // otherwise the amount is multiplier minus 1, so 2.0 gives 1.0 and MULTIPLY_TOTAL doubles
        // the total.
        if (Math.abs(multiplier - 1.0D) > 0.0001D) {
            maxHealth.m_22118_(new AttributeModifier(HEALTH_MODIFIER_UUID, HEALTH_MODIFIER_NAME,
                    multiplier - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        float newMax = living.m_21233_();
        // Capped at newMax in case the ratio exceeds 1, and held at 0.001 or more so a zero ratio
        // never sets health to 0.
        float newHealth = (float) Math.max(0.001D, Math.min(newMax, newMax * ratio));
        living.m_21153_(newHealth);
    }

    /**
     * Checks the causing entity, then the direct entity, then the m_19749_ of a direct projectile;
     * the first hostile living one is returned. Null means the damage isn't hostile-caused, and
     * onPlayerDamage then leaves it alone.
     */
    private static LivingEntity resolveHostileCauser(DamageSource source) {
        Entity causing = source.m_7639_();
        if (causing instanceof LivingEntity living && isHostile(living)) return living;
        Entity direct = source.m_7640_();
        if (direct instanceof LivingEntity living && isHostile(living)) return living;
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner && isHostile(owner)) return owner;
        return null;
    }

    private static boolean isHostile(LivingEntity living) {
        // Either test is enough: implementing Enemy, or m_6095_().m_20674_() being
        // MobCategory.MONSTER.
        return living instanceof Enemy || living.m_6095_().m_20674_() == MobCategory.MONSTER;
    }
}
