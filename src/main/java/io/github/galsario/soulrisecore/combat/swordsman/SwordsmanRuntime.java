/*
 * Runs the server side of the swordsman class: a timed parry that cancels an incoming hit and
 * opens a counter window, the Berserker harvest ability, Duelist cooldown refunds and
 * regeneration, and Sword Master stacks. Per-player state lives in the tag from SwordsmanState,
 * keyed by strings and measured in ClassRuntimeClock ticks, while skill ranks come from
 * SwordsmanSkills snapshots. Input handlers and Forge combat events write deadlines into that tag,
 * and the end-of-tick handler expires them, heals, decays stacks, re-syncs attribute modifiers and
 * pushes a HUD snapshot. Damage hooks read the same deadlines to scale outgoing melee damage,
 * raise it to emulate armor penetration, and cut incoming damage. Operator commands print and
 * reset this state.
 */
package io.github.galsario.soulrisecore.combat.swordsman;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.ParryDamageClassifier;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.hud.ClassHudSync;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.puffish.attributesmod.api.PuffishAttributes;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordsmanRuntime {
    /**
     * Parry timings in clock ticks. A missed window imposes the penalty for 60 ticks counted from
     * the window's end, and a successful parry grants a 40-tick counter, or 100 ticks for
     * Duelists.
     */
    private static final long BASE_PARRY_WINDOW_TICKS = 6L;
    private static final long BASE_PARRY_COOLDOWN_TICKS = 180L;
    private static final long UPGRADED_PARRY_COOLDOWN_TICKS = 120L;
    private static final long BASE_COUNTER_TICKS = 40L;
    private static final long DUELIST_COUNTER_BONUS_TICKS = 60L;
    private static final long MISSED_PARRY_PENALTY_TICKS = 60L;
    private static final long INPUT_DEBOUNCE_TICKS = 2L; // ~100 ms

    /**
     * Harvest and Sword Master timings in ticks. The harvest cooldown counts from activation, so
     * after a 240-tick harvest only 160 ticks of cooldown remain; a stack duration is the time for
     * one stack to drop, not for all of them.
     */
    private static final long HARVEST_DURATION_TICKS = 240L;
    private static final long HARVEST_MASTERY_DURATION_TICKS = 340L;
    private static final long HARVEST_COOLDOWN_TICKS = 400L;
    private static final long DUELIST_REGEN_TICKS = 100L;
    private static final long RESPONSE_BUFF_TICKS = 60L;
    private static final long STACK_GAIN_COOLDOWN_TICKS = 20L;
    private static final long STACK_LOSS_COOLDOWN_TICKS = 10L;
    private static final long STACK_DURATION_TICKS = 60L;
    private static final long STACK_MASTERY_DURATION_TICKS = 100L;

    /**
     * Fixed modifier ids: syncModifier and removeModifier find existing modifiers by id, so
     * changing an id would leave the old modifier on players with nothing here to remove it.
     */
    private static final UUID RESPONSE_ARMOR_UUID = UUID.fromString("17c9f118-2cd1-42b5-9165-938d21238e4d");
    private static final UUID RESPONSE_DASH_UUID = UUID.fromString("862836f0-e9d3-43ce-a9b0-4fd90de9e90f");
    private static final UUID SWORD_MASTER_SPEED_UUID = UUID.fromString("21d23722-6c61-4d96-bb2c-3454284d4570");
    private static final UUID SWORD_MASTER_ATTACK_SPEED_UUID = UUID.fromString("590e48ab-5414-4fd8-83d4-462cb06db3b4");
    private static final UUID LEGACY_COUNTER_ARMOR_SHRED_UUID = UUID.fromString("472c0ee7-9f09-4c4d-a32d-64b3fe7703cb");

    // Legacy modifiers are only removed, never applied.
    private static final UUID LEGACY_COUNTER_UUID = UUID.fromString("7e85ca83-5b9c-43ce-b8f2-25ec63e92c11");
    private static final UUID LEGACY_PENALTY_UUID = UUID.fromString("f82bc72d-22d0-4e64-9429-5574b90b7164");

    private SwordsmanRuntime() {}

    /**
     * Opens a parry window on a key press when the player has the root skill, can act and holds a
     * sword. The cooldown starts at the press itself, not when the window ends.
     */
    public static void tryStartParry(ServerPlayer player) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        if (!skills.root() || !canAct(player) || !SwordAttackUtil.isSword(player.m_21205_())) return;

        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        long lastInput = state.m_128454_("last_parry_input_at");
        // With a 2-tick debounce a press at tick 100 blocks one at 101 but not one at 102.
        if (now - lastInput < INPUT_DEBOUNCE_TICKS) return;
        state.m_128356_("last_parry_input_at", now);

        long cooldownUntil = state.m_128454_("parry_cooldown_until");
        // A press blocked here has already refreshed the debounce stamp above.
        if (cooldownUntil > now) return;

        long window = effectiveParryWindowTicks(skills);
        long cooldown = effectiveParryCooldownTicks(skills);
        state.m_128356_("parry_until", now + window);
        state.m_128379_("parry_succeeded", false);
        state.m_128356_("parry_cooldown_started_at", now);
        // A new cooldown begins, so Duelist refunds earned against the previous one are discarded.
        state.m_128473_("parry_cooldown_reduction_ticks");
        state.m_128356_("parry_cooldown_until", now + cooldown);
    }

    /**
     * Starts the Berserker harvest on an unshifted ability press, using the same debounce pattern
     * as the parry; while harvest is cooling down the press only shows the remaining time.
     */
    public static void handleClassAbilityInput(ServerPlayer player, boolean shifted) {
        if (shifted) return;
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        if (!skills.root() || skills.specialization() != SwordsmanSkills.Specialization.BERSERKER || !canAct(player)) return;

        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (now - state.m_128454_("last_ability_input_at") < INPUT_DEBOUNCE_TICKS) return;
        state.m_128356_("last_ability_input_at", now);
        long cooldownUntil = state.m_128454_("harvest_cooldown_until");
        if (cooldownUntil > now) {
            actionbar(player, String.format(Locale.ROOT, "§8HARVEST COOLDOWN §7| §f%.1fs", ClassRuntimeClock.seconds(cooldownUntil - now)));
            return;
        }

        // The tier is fixed at activation from the health fraction: above 0.8 gives tier 1, above
        // 0.6 tier 2, otherwise tier 3, so 14 of 20 health (0.7) gives tier 2. Zero max health
        // counts as full health.
        float health = player.m_21233_() <= 0.0F ? 1.0F : player.m_21223_() / player.m_21233_();
        int tier = health > 0.8F ? 1 : health > 0.6F ? 2 : 3;
        state.m_128356_("harvest_started_at", now);
        state.m_128405_("harvest_tier", tier);
        state.m_128356_("harvest_cooldown_until", now + HARVEST_COOLDOWN_TICKS);
        // Regen scheduling is cleared so tickRegeneration starts a fresh schedule at the new tier.
        state.m_128473_("next_regen_tick");
        state.m_128473_("regen_level");
        long duration = skills.specializationMastery() ? HARVEST_MASTERY_DURATION_TICKS : HARVEST_DURATION_TICKS;
        // The label holds III as a placeholder that is replaced by the tier numeral before
        // formatting, so tier 2 reads HARVEST II.
        actionbar(player, String.format(Locale.ROOT, "§cHARVEST III".replace("III", roman(tier)) + " §7| §f%.0fs", ClassRuntimeClock.seconds(duration)));
    }

    /**
     * Both queries also require the root skill, so a deadline left in state reads as inactive once
     * the class is lost.
     */
    public static boolean isCounterActive(ServerPlayer player) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        return skills.root() && SwordsmanState.get(player).m_128454_("counter_until") > ClassRuntimeClock.now(player);
    }

    public static boolean isParryWindowActive(ServerPlayer player) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        return skills.root() && SwordsmanState.get(player).m_128454_("parry_until") > ClassRuntimeClock.now(player);
    }

    /**
     * Raw deadline in clock ticks; the checks here treat zero or below as no open window.
     */
    public static long getParryUntilForDiagnostics(ServerPlayer player) {
        return SwordsmanState.get(player).m_128454_("parry_until");
    }

    /** Sets the parry deadline directly; a non-positive deadline clears it. */
    public static void setParryUntilForDiagnostics(ServerPlayer player, long deadline) {
        CompoundTag state = SwordsmanState.get(player);
        if (deadline > 0L) {
            state.m_128356_("parry_until", deadline);
        } else {
            state.m_128473_("parry_until");
        }
    }

    /** Marks a parried hit as if one had just happened, so the next {@link #consumeParryKnockback} succeeds. */
    public static void markParryKnockbackForDiagnostics(ServerPlayer player) {
        markParriedHitForKnockback(player, ClassRuntimeClock.now(player));
    }

    /**
     * Harvest is active only for a Berserker, only while harvest_started_at is positive, and only
     * until start plus 240 ticks, or 340 with mastery; once this returns false the tick handler
     * clears the start.
     */
    static boolean isHarvestActive(ServerPlayer player, SwordsmanSkills.Snapshot skills, long now) {
        if (skills.specialization() != SwordsmanSkills.Specialization.BERSERKER) return false;
        long startedAt = SwordsmanState.get(player).m_128454_("harvest_started_at");
        if (startedAt <= 0L) return false;
        long duration = skills.specializationMastery() ? HARVEST_MASTERY_DURATION_TICKS : HARVEST_DURATION_TICKS;
        return now < startedAt + duration;
    }

    /**
     * Total bonus for a sword hit, as a fraction added to 1; handleDirectMeleeHit calls the two
     * parts separately so non-sword melee gets only the general part.
     */
    static double swordDamageBonus(ServerPlayer player, SwordsmanSkills.Snapshot skills, long now) {
        return generalAttackBonus(player, skills, now) + swordOnlyDamageBonus(player, skills, now);
    }

    /**
     * Bonus for any direct melee hit. A counter adds 0.30, plus 0.20 for Duelists; Empowered
     * Counter adds 0.10 at rank 1 or 0.20 at higher ranks during a counter or harvest; the
     * missed-parry penalty subtracts 0.30. A Duelist in counter with rank 2 gets 0.70, so a
     * 10-damage hit becomes 17.
     */
    private static double generalAttackBonus(ServerPlayer player, SwordsmanSkills.Snapshot skills, long now) {
        CompoundTag state = SwordsmanState.get(player);
        double bonus = 0.0;
        boolean counter = state.m_128454_("counter_until") > now;
        boolean harvest = isHarvestActive(player, skills, now);
        if (counter) {
            bonus += 0.30;
            if (skills.specialization() == SwordsmanSkills.Specialization.DUELIST) bonus += 0.20;
        }
        if ((counter || harvest) && skills.empoweredCounter() > 0) {
            bonus += skills.empoweredCounter() == 1 ? 0.10 : 0.20;
        }
        if (state.m_128454_("penalty_until") > now) bonus -= 0.30;
        return bonus;
    }

    /**
     * Sword-only bonus: the Direct Force rank, the harvest tier (0.10, 0.20, or 0.35 for tier 3
     * and any other stored value), and 0.05 per effective Sword Master stack. Rank 3 force during
     * a tier 3 harvest gives 0.65; four stacks add 0.20.
     */
    private static double swordOnlyDamageBonus(ServerPlayer player, SwordsmanSkills.Snapshot skills, long now) {
        CompoundTag state = SwordsmanState.get(player);
        double bonus = directForceBonus(skills.directForce());
        if (isHarvestActive(player, skills, now)) {
            bonus += switch (state.m_128451_("harvest_tier")) {
                case 1 -> 0.10;
                case 2 -> 0.20;
                default -> 0.35;
            };
        }
        if (skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER) {
            bonus += effectStacks(state, skills, now) * 0.05;
        }
        return bonus;
    }

    /**
     * Reconciles stored state with a new skill snapshot; initialReconciliation skips the
     * specialization-change reset. The clock-version check runs first, so state from an older
     * clock is wiped before anything below reads it.
     */
    public static void onSkillsChanged(ServerPlayer player, SwordsmanSkills.Snapshot previous, SwordsmanSkills.Snapshot current, boolean initialReconciliation) {
        CompoundTag state = SwordsmanState.get(player);
        ensureTickClock(player);
        // The tag is fetched again after ensureTickClock, which can clear it.
        state = SwordsmanState.get(player);
        cleanupLegacyModifiers(player);
        // Losing the root skill wipes temporary state and cooldowns and removes the runtime
        // modifiers.
        if (!current.root()) {
            clearTemporary(player, true);
            return;
        }
        // Switching specialization drops harvest, Duelist regen, regeneration scheduling and
        // stacks, and releases wind cut ownership. A parry refund survives only when the new
        // specialization is Duelist, the only one reconcileParryCooldown honours it for.
        if (!initialReconciliation && previous.specialization() != current.specialization()) {
            state.m_128473_("harvest_started_at");
            state.m_128473_("harvest_tier");
            state.m_128473_("duelist_regen_until");
            state.m_128473_("next_regen_tick");
            state.m_128473_("regen_level");
            clearStacks(state);
            if (current.specialization() != SwordsmanSkills.Specialization.DUELIST) {
                state.m_128473_("parry_cooldown_reduction_ticks");
            }
            WindCutRuntime.removeOwner(player.m_20148_());
        }
        if (current.responseArmor() == 0) state.m_128473_("response_armor_until");
        if (current.responseDash() == 0) state.m_128473_("response_dash_until");
        // Without mastery the stack cap is 5, so a sixth stack earned under mastery is trimmed
        // when mastery is lost.
        if (!current.specializationMastery() && state.m_128451_("sword_master_stacks") > 5) {
            state.m_128405_("sword_master_stacks", 5);
        }
        // The running cooldown is recomputed from its start with the new values: one begun at tick
        // 1000 under the 180-tick base ends at 1180, but at 1120 once Refined Reaction applies.
        reconcileParryCooldown(state, current, ClassRuntimeClock.now(player));
        updateRuntimeModifiers(player, current, ClassRuntimeClock.now(player));
    }

    /**
     * Highest priority, so a parried hit is cancelled before later listeners act on it. A hit
     * counts only if it has a positive amount, lands on a swordsman player inside the window and
     * ParryDamageClassifier accepts its source. The window keys are removed on the first parried
     * hit, so each window parries one hit and the tick handler never applies the missed-parry
     * penalty to it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onParryAttack(LivingAttackEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer defender)) return;
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(defender);
        if (!skills.root()) return;
        CompoundTag state = SwordsmanState.get(defender);
        long now = ClassRuntimeClock.now(defender);
        if (state.m_128454_("parry_until") <= now || !ParryDamageClassifier.isParryable(event.getSource())) return;
        if (!state.m_128471_("parry_succeeded")) completeParry(defender, skills, state, now);
        state.m_128473_("parry_until");
        state.m_128473_("parry_succeeded");
        // Knockback is not applied here; it is only marked and later taken via consumeParryKnockback.
        markParriedHitForKnockback(defender, now);
        event.setCanceled(true);
    }

    /**
     * Runs last so the amount it scales already holds earlier listeners' changes; it receives
     * cancelled events but still returns on them. Only hits where the player is both of the
     * source's entities, with one damage type and outside one tag, count as direct melee; whether
     * the swing is a sword decides if sword-only effects apply.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && event.getSource().m_7640_() == attacker
                && event.getSource().m_276093_(DamageTypes.f_268464_) && !event.getSource().m_269533_(DamageTypeTags.f_268524_)) {
            handleDirectMeleeHit(attacker, event.getEntity(), event, SwordAttackUtil.isCurrentSwordAttack(attacker));
        }
    }

    /**
     * Highest priority, so the 20% resistance is applied before other damage listeners adjust the
     * amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) return;
        applyIncomingReduction(player, event);
    }

    /**
     * A Sword Master loses one raw stack per incoming hit of at least 2 damage, at most once per
     * 10 ticks, after the reduction above has run. Removing the last stack also clears the refresh
     * time, so effectStacks reports zero.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() < 2.0F) return;
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        if (!skills.root() || skills.specialization() != SwordsmanSkills.Specialization.SWORD_MASTER) return;
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128454_("stack_loss_ready_at") > now) return;
        int stacks = state.m_128451_("sword_master_stacks");
        if (stacks > 0) {
            state.m_128405_("sword_master_stacks", stacks - 1);
            state.m_128356_("stack_loss_ready_at", now + STACK_LOSS_COOLDOWN_TICKS);
            if (stacks == 1) state.m_128473_("stack_refreshed_at");
            updateRuntimeModifiers(player, skills, now);
        }
    }

    /**
     * End-of-tick driver. If the class tag and the root skill disagree, the skills are recomputed
     * first. A non-swordsman is sent an empty HUD only when no other class tag is present; a
     * swordsman is ticked and then sent a fresh snapshot every tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        boolean classTag = player.m_19880_().contains("soulrise_swordsman");
        if (skills.root() != classTag) {
            SwordsmanSkills.markDirty(player);
            skills = SwordsmanSkills.get(player);
        }
        if (!skills.root()) {
            if (!player.m_19880_().contains("soulrise_tank")
                    && !player.m_19880_().contains("soulrise_assassin")
                    && !player.m_19880_().contains("soulrise_ranger")
                    && !player.m_19880_().contains("soulrise_mage")) {
                ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
            }
            return;
        }
        tickPlayer(player, skills);
        ClassHudSync.sync(player, buildHudSnapshot(player, skills));
    }

    /**
     * Death clears temporary effects but keeps parry and harvest cooldowns, because clearCooldowns
     * is false.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clearTemporary(player, false);
    }

    /**
     * Resets per-session values and marks skills dirty so the next read rebuilds the snapshot.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_20137_("soulrise_parry_input_pending");
            SwordsmanState.clearSessionCounters(SwordsmanState.get(player));
            SwordsmanSkills.markDirty(player);
        }
    }

    /**
     * Releases wind cut ownership and drops this player's cached skills and HUD entry.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            WindCutRuntime.removeOwner(player.m_20148_());
            SwordsmanSkills.remove(player);
            ClassHudSync.remove(player);
        }
    }

    /**
     * These handlers only mark skills dirty; recomputation happens on the next read.
     */
    @SubscribeEvent public static void onClone(PlayerEvent.Clone event) { if (event.getEntity() instanceof ServerPlayer player) SwordsmanSkills.markDirty(player); }
    @SubscribeEvent public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) { if (event.getEntity() instanceof ServerPlayer player) SwordsmanSkills.markDirty(player); }
    @SubscribeEvent public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) { if (event.getEntity() instanceof ServerPlayer player) { WindCutRuntime.removeOwner(player.m_20148_()); SwordsmanSkills.markDirty(player); } }
    /**
     * A per-player sync refreshes that player; otherwise every player in the list is marked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) SwordsmanSkills.markDirty(event.getPlayer());
        else SwordsmanSkills.markAllDirty(event.getPlayerList().m_11314_());
    }
    /**
     * Clears the static per-player caches so none outlive the server.
     */
    @SubscribeEvent public static void onServerStopping(ServerStoppingEvent event) { SwordsmanSkills.clear(); ClassHudSync.clear(); WindCutRuntime.clear(); }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * The marker expires one tick after the parry, so consumeParryKnockback must run on that tick
     * or the next: a parry at tick 500 can be consumed at 500 or 501.
     */
    private static void markParriedHitForKnockback(ServerPlayer player, long now) {
        CompoundTag state = SwordsmanState.get(player);
        state.m_128379_("parry_knockback_pending", true);
        state.m_128356_("parry_knockback_until", now + 1L);
    }

    /**
     * Returns whether a parried hit was marked within the last tick, and clears
     * the marker either way.
     */
    public static boolean consumeParryKnockback(ServerPlayer player) {
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128471_("parry_knockback_pending") && state.m_128454_("parry_knockback_until") >= now) {
            state.m_128473_("parry_knockback_pending");
            state.m_128473_("parry_knockback_until");
            return true;
        }
        state.m_128473_("parry_knockback_pending");
        state.m_128473_("parry_knockback_until");
        return false;
    }

    /**
     * Cuts incoming damage by 20% while a tier 2 or 3 harvest is active or a Sword Master holds at
     * least 5 effective stacks; sources in the checked damage tag are never reduced. Both
     * conditions together still give a single cut, so 10 damage becomes 8.
     */
    private static void applyIncomingReduction(ServerPlayer player, LivingDamageEvent event) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        if (!skills.root()) return;
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        boolean resistant = false;
        if (!event.getSource().m_269533_(DamageTypeTags.f_268630_)) {
            resistant = isHarvestActive(player, skills, now) && state.m_128451_("harvest_tier") >= 2;
            resistant |= skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER && effectStacks(state, skills, now) >= 5;
        }
        if (resistant) event.setAmount(event.getAmount() * 0.80F);
    }

    /**
     * Grants the parry rewards: clears the penalty, opens the counter, resets the once-per-counter
     * penetration, starts Response buffs for 60 ticks when ranked and adds a Sword Master stack,
     * then updates modifiers before notifying the client.
     */
    private static void completeParry(ServerPlayer player, SwordsmanSkills.Snapshot skills, CompoundTag state, long now) {
        state.m_128379_("parry_succeeded", true);
        state.m_128473_("penalty_until");
        long counterDuration = BASE_COUNTER_TICKS;
        // Duelists refund 40 ticks per parry. With a recorded start the refund is accumulated and
        // the deadline recomputed, so a 96-tick cooldown started at 1000 ends at 1056 after one
        // refund; without a start, 40 comes off the deadline directly but not below now.
        if (skills.specialization() == SwordsmanSkills.Specialization.DUELIST) {
            counterDuration += DUELIST_COUNTER_BONUS_TICKS;
            state.m_128356_("duelist_regen_until", now + DUELIST_REGEN_TICKS);
            if (state.m_128454_("parry_cooldown_started_at") > 0L) {
                state.m_128356_("parry_cooldown_reduction_ticks", state.m_128454_("parry_cooldown_reduction_ticks") + 40L);
                reconcileParryCooldown(state, skills, now);
            } else {
                long reduced = Math.max(now, state.m_128454_("parry_cooldown_until") - 40L);
                state.m_128356_("parry_cooldown_until", reduced);
            }
        }
        state.m_128356_("counter_until", now + counterDuration);
        state.m_128379_("counter_penetration_used", false);
        if (skills.responseArmor() > 0) state.m_128356_("response_armor_until", now + RESPONSE_BUFF_TICKS);
        if (skills.responseDash() > 0) state.m_128356_("response_dash_until", now + RESPONSE_BUFF_TICKS);
        if (skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER) gainStack(player, skills, state, now);
        updateRuntimeModifiers(player, skills, now);
        CoreNetwork.sendParrySuccess(player);
    }

    /**
     * The hit is scaled first, so the armor penetration below works on the boosted amount. The
     * factor is 1 plus the bonus, so the missed-parry penalty alone turns 10 damage into 7.
     */
    private static void handleDirectMeleeHit(ServerPlayer attacker, LivingEntity target, LivingHurtEvent event, boolean swordHit) {
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(attacker);
        if (!skills.root()) return;
        CompoundTag state = SwordsmanState.get(attacker);
        long now = ClassRuntimeClock.now(attacker);
        double bonus = generalAttackBonus(attacker, skills, now);
        if (swordHit) {
            // last_sword_hit_tick is written only for sword hits.
            state.m_128356_("last_sword_hit_tick", now);
            bonus += swordOnlyDamageBonus(attacker, skills, now);
        }
        event.setAmount((float) Math.max(0.0, event.getAmount() * (1.0 + bonus)));
        if (!swordHit) return;

        // Armor penetration applies only to the first sword hit of each counter window: 40%, 60%,
        // or 80% for rank 3 and above.
        boolean counter = state.m_128454_("counter_until") > now;
        if (counter && skills.breakDefense() > 0 && !state.m_128471_("counter_penetration_used")) {
            state.m_128379_("counter_penetration_used", true);
            float penetration = switch (skills.breakDefense()) {
                case 1 -> 0.40F;
                case 2 -> 0.60F;
                default -> 0.80F;
            };
            applyScopedArmorPenetration(event, target, penetration);
        }

        // Every Sword Master sword hit tries to gain a stack, subject to the gain cooldown in
        // gainStack.
        if (skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER) {
            gainStack(attacker, skills, state, now);
        }
    }


    private static void applyScopedArmorPenetration(LivingHurtEvent event, LivingEntity target, float penetration) {
        // The amount here is still before armor. Find the raw amount that, after
        // the target's full armor, deals what the incoming amount would deal
        // against armor reduced by the penetration fraction.
        float incoming = event.getAmount();
        float armor = target.m_21230_();
        if (incoming <= 0.0F || armor <= 0.0F || penetration <= 0.0F) {
            return;
        }

        float toughness = (float) target.m_21133_(Attributes.f_22285_);
        float penetratedArmor = armor * (1.0F - penetration);
        float effectiveDamage = CombatRules.m_19272_(incoming, penetratedArmor, toughness);

        // The armor-toughness denominator makes this function non-linear. Expand
        // the upper bound, then bisect to the smallest raw amount that reaches
        // the post-absorption damage for the selected penetration.
        float low = incoming;
        // The upper bound starts at twice the amount or more and doubles until it deals at least
        // the target damage; doubling stops at one million so an unreachable target cannot loop
        // forever.
        float high = Math.max(incoming * 2.0F, effectiveDamage + armor + 1.0F);
        while (CombatRules.m_19272_(high, armor, toughness) < effectiveDamage && high < 1_000_000.0F) {
            high *= 2.0F;
        }

        // Eighteen halvings shrink the bracket to 1/262144 of its width. high always meets the
        // target, so the amount set never deals less than the penetrated damage.
        for (int i = 0; i < 18; i++) {
            float middle = (low + high) * 0.5F;
            if (CombatRules.m_19272_(middle, armor, toughness) < effectiveDamage) {
                low = middle;
            } else {
                high = middle;
            }
        }

        event.setAmount(high);
    }

    /**
     * Per-tick upkeep in a fixed order: cooldown, parry window, harvest, stacks, regeneration,
     * then modifiers, so the modifiers reflect every expiry handled just before.
     */
    private static void tickPlayer(ServerPlayer player, SwordsmanSkills.Snapshot skills) {
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        // An expired cooldown also drops its start and refunds, leaving reconcileParryCooldown
        // nothing to recompute.
        if (state.m_128454_("parry_cooldown_until") > 0L && state.m_128454_("parry_cooldown_until") <= now) {
            state.m_128473_("parry_cooldown_until");
            state.m_128473_("parry_cooldown_started_at");
            state.m_128473_("parry_cooldown_reduction_ticks");
        }

        // A window that closed without a parry cancels any counter and starts a 60-tick penalty
        // counted from the window's end: a window ending at tick 1000 seen at 1003 penalises until
        // 1060.
        long parryUntil = state.m_128454_("parry_until");
        if (parryUntil > 0L && parryUntil <= now) {
            boolean succeeded = state.m_128471_("parry_succeeded");
            state.m_128473_("parry_until");
            state.m_128473_("parry_succeeded");
            if (!succeeded) {
                state.m_128473_("counter_until");
                long penaltyUntil = parryUntil + MISSED_PARRY_PENALTY_TICKS;
                if (penaltyUntil > now) state.m_128356_("penalty_until", penaltyUntil);
                else state.m_128473_("penalty_until");
            }
        }

        // When harvest ends its start and tier are cleared; a Berserker with Response Dash then
        // gets the buff until 60 ticks past the scheduled end, for example start 2000 with 240
        // ticks gives 2300, set only if that is still ahead.
        long harvestStartedAt = state.m_128454_("harvest_started_at");
        if (harvestStartedAt > 0L && !isHarvestActive(player, skills, now)) {
            boolean completed = skills.specialization() == SwordsmanSkills.Specialization.BERSERKER;
            long harvestDuration = skills.specializationMastery() ? HARVEST_MASTERY_DURATION_TICKS : HARVEST_DURATION_TICKS;
            long dashUntil = harvestStartedAt + harvestDuration + RESPONSE_BUFF_TICKS;
            state.m_128473_("harvest_started_at");
            state.m_128473_("harvest_tier");
            if (completed && skills.responseDash() > 0 && dashUntil > now) {
                state.m_128356_("response_dash_until", dashUntil);
                actionbar(player, "§cHARVEST ENDED §7| §fResponse Dash 3s");
            }
        }

        // Any specialization other than Sword Master drops leftover stacks, such as those kept
        // from before a specialization change.
        if (skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER) decayStacks(state, skills, now);
        else if (state.m_128451_("sword_master_stacks") > 0) clearStacks(state);

        tickRegeneration(player, skills, state, now);
        updateRuntimeModifiers(player, skills, now);
    }

    /**
     * Builds display values from the same state the combat code reads. The counter bonus is shown
     * in whole percent even outside a counter, and armor and dash mirror updateRuntimeModifiers.
     * Raw stacks are sent rather than decayed ones, and stackUntil is when the next stack drops.
     */
    private static ClassHudSnapshot buildHudSnapshot(ServerPlayer player, SwordsmanSkills.Snapshot skills) {
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        boolean counter = state.m_128454_("counter_until") > now;
        int counterBonus = 30;
        if (skills.specialization() == SwordsmanSkills.Specialization.DUELIST) counterBonus += 20;
        if (skills.empoweredCounter() > 0) counterBonus += skills.empoweredCounter() == 1 ? 10 : 20;
        // Penetration is shown only while a counter is active and its one use remains; ranks
        // outside 1 to 3 show 0.
        int penetration = counter && !state.m_128471_("counter_penetration_used") ? switch (skills.breakDefense()) {
            case 1 -> 40;
            case 2 -> 60;
            case 3 -> 80;
            default -> 0;
        } : 0;
        long harvestUntil = 0L;
        long harvestStarted = state.m_128454_("harvest_started_at");
        // harvestUntil stays 0 when no harvest start is recorded.
        if (harvestStarted > 0L) harvestUntil = harvestStarted + (skills.specializationMastery() ? HARVEST_MASTERY_DURATION_TICKS : HARVEST_DURATION_TICKS);
        int rawStacks = state.m_128451_("sword_master_stacks");
        int cap = skills.specializationMastery() ? 6 : 5;
        long stackUntil = state.m_128454_("stack_refreshed_at") + (skills.specializationMastery() ? STACK_MASTERY_DURATION_TICKS : STACK_DURATION_TICKS);
        int armor = state.m_128454_("response_armor_until") > now ? skills.responseArmor() == 1 ? 2 : skills.responseArmor() >= 2 ? 6 : 0 : 0;
        int dash = state.m_128454_("response_dash_until") > now ? skills.responseDash() == 1 ? 15 : skills.responseDash() >= 2 ? 30 : 0 : 0;
        return new ClassHudSnapshot(ClassHudSnapshot.SWORDSMAN, state.m_128454_("parry_cooldown_until"), state.m_128454_("counter_until"),
                counterBonus, penetration, skills.specialization().ordinal(), harvestUntil, state.m_128454_("harvest_cooldown_until"),
                state.m_128451_("harvest_tier"), state.m_128454_("duelist_regen_until"),
                skills.specialization() == SwordsmanSkills.Specialization.DUELIST ? (skills.specializationMastery() ? 3 : 2) : 0,
                rawStacks, cap, stackUntil, armor, state.m_128454_("response_armor_until"), dash,
                state.m_128454_("response_dash_until"));
    }

    /**
     * Picks the strongest active level: the harvest tier, 2 or 3 for Duelist after-parry regen, or
     * 1 for three or more effective Sword Master stacks. Level n heals 1 health every 50 >> (n -
     * 1) ticks, that is every 50, 25 or 12 ticks for levels 1, 2 and 3.
     */
    private static void tickRegeneration(ServerPlayer player, SwordsmanSkills.Snapshot skills, CompoundTag state, long now) {
        int level = 0;
        if (isHarvestActive(player, skills, now)) level = Math.max(level, state.m_128451_("harvest_tier"));
        if (skills.specialization() == SwordsmanSkills.Specialization.DUELIST && state.m_128454_("duelist_regen_until") > now) level = Math.max(level, skills.specializationMastery() ? 3 : 2);
        if (skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER && effectStacks(state, skills, now) >= 3) level = Math.max(level, 1);
        if (level <= 0) {
            state.m_128473_("next_regen_tick");
            state.m_128473_("regen_level");
            return;
        }
        int interval = 50 >> (level - 1);
        long serverTick = ClassRuntimeClock.now(player);
        // A level change reschedules from now without healing, so going from level 1 to 3 restarts
        // the wait at 12 ticks instead of keeping the old deadline.
        if (state.m_128451_("regen_level") != level) {
            state.m_128405_("regen_level", level);
            state.m_128356_("next_regen_tick", serverTick + interval);
            return;
        }
        long next = state.m_128454_("next_regen_tick");
        // A missing schedule is only set, so healing never happens on the tick the schedule
        // starts.
        if (next <= 0L) {
            state.m_128356_("next_regen_tick", serverTick + interval);
        } else if (serverTick >= next) {
            player.m_5634_(1.0F);
            state.m_128356_("next_regen_tick", serverTick + interval);
        }
    }

    /**
     * Decays first so the cap and refresh act on the current count. Existing stacks are refreshed
     * even while the gain is on cooldown: a gain at tick 100 blocks another until 120, but a hit
     * at 110 still restarts the shared lifetime. The count is capped at 5, or 6 with mastery.
     */
    private static void gainStack(ServerPlayer player, SwordsmanSkills.Snapshot skills, CompoundTag state, long now) {
        decayStacks(state, skills, now);
        int stacks = state.m_128451_("sword_master_stacks");
        if (stacks > 0) {
            // A new source refreshes the complete stack duration; existing stacks never expire independently.
            state.m_128356_("stack_refreshed_at", now);
        }
        if (state.m_128454_("stack_gain_ready_at") > now) {
            updateRuntimeModifiers(player, skills, now);
            return;
        }
        int maxStacks = skills.specializationMastery() ? 6 : 5;
        int next = Math.min(maxStacks, stacks + 1);
        state.m_128405_("sword_master_stacks", next);
        state.m_128356_("stack_refreshed_at", now);
        state.m_128356_("stack_gain_ready_at", now + STACK_GAIN_COOLDOWN_TICKS);
        updateRuntimeModifiers(player, skills, now);
    }

    /** Returns the decayed value without mutating state so HUD and combat APIs can query safely. */
    private static int effectStacks(CompoundTag state, SwordsmanSkills.Snapshot skills, long now) {
        long refreshedAt = state.m_128454_("stack_refreshed_at");
        long lifetime = skills.specializationMastery() ? STACK_MASTERY_DURATION_TICKS : STACK_DURATION_TICKS;
        int rawStacks = state.m_128451_("sword_master_stacks");
        if (refreshedAt <= 0L || rawStacks <= 0) return 0;
        // One stack is lost per full lifetime since the last refresh, so with a 60-tick lifetime a
        // refresh 150 ticks ago takes 2 off. The result is also capped at 5, so a sixth mastery
        // stack adds nothing to bonuses, resistance, regen or modifiers.
        long elapsedIntervals = Math.max(0L, now - refreshedAt) / lifetime;
        return Math.min(5, Math.max(0, rawStacks - (int) Math.min(Integer.MAX_VALUE, elapsedIntervals)));
    }

    /**
     * Writes the decay that effectStacks only computes. The refresh time moves on by whole
     * lifetimes, keeping the partial interval: 3 stacks refreshed at 100 and decayed at 250 with a
     * 60-tick lifetime become 1 stack refreshed at 220. Stacks with no refresh time are wiped.
     */
    private static void decayStacks(CompoundTag state, SwordsmanSkills.Snapshot skills, long now) {
        int stacks = state.m_128451_("sword_master_stacks");
        long refreshedAt = state.m_128454_("stack_refreshed_at");
        if (stacks <= 0 || refreshedAt <= 0L) {
            clearStacks(state);
            return;
        }
        long lifetime = skills.specializationMastery() ? STACK_MASTERY_DURATION_TICKS : STACK_DURATION_TICKS;
        long elapsedIntervals = Math.max(0L, now - refreshedAt) / lifetime;
        if (elapsedIntervals <= 0L) return;
        int lost = (int) Math.min(stacks, elapsedIntervals);
        int remaining = stacks - lost;
        if (remaining <= 0) {
            clearStacks(state);
            return;
        }
        state.m_128405_("sword_master_stacks", remaining);
        state.m_128356_("stack_refreshed_at", refreshedAt + lost * lifetime);
    }

    private static void clearStacks(CompoundTag state) {
        state.m_128473_("sword_master_stacks");
        state.m_128473_("stack_refreshed_at");
        state.m_128473_("stack_gain_ready_at");
        state.m_128473_("stack_loss_ready_at");
    }

    /**
     * Derives each modifier amount from current state and lets syncModifier add, change or remove
     * it; being called every tick, it drops expired buffs without separate cleanup. Response Armor
     * gives 2 or 6 added, Response Dash 0.15 or 0.30 multiplied, and each effective stack 0.03 and
     * 0.05 on the two Sword Master modifiers, so 5 stacks give 0.15 and 0.25. Dash and stack speed
     * use separate ids on one attribute, so both apply.
     */
    private static void updateRuntimeModifiers(ServerPlayer player, SwordsmanSkills.Snapshot skills, long now) {
        CompoundTag state = SwordsmanState.get(player);
        double armor = state.m_128454_("response_armor_until") > now ? skills.responseArmor() == 1 ? 2.0 : skills.responseArmor() >= 2 ? 6.0 : 0.0 : 0.0;
        double dash = state.m_128454_("response_dash_until") > now ? skills.responseDash() == 1 ? 0.15 : skills.responseDash() >= 2 ? 0.30 : 0.0 : 0.0;
        int stacks = skills.specialization() == SwordsmanSkills.Specialization.SWORD_MASTER ? effectStacks(state, skills, now) : 0;
        syncModifier(player, Attributes.f_22284_, RESPONSE_ARMOR_UUID, "soulrise_response_armor", armor, AttributeModifier.Operation.ADDITION);
        syncModifier(player, Attributes.f_22279_, RESPONSE_DASH_UUID, "soulrise_response_dash", dash, AttributeModifier.Operation.MULTIPLY_TOTAL);
        syncModifier(player, Attributes.f_22279_, SWORD_MASTER_SPEED_UUID, "soulrise_sword_master_speed", stacks * 0.03, AttributeModifier.Operation.MULTIPLY_TOTAL);
        syncModifier(player, Attributes.f_22283_, SWORD_MASTER_ATTACK_SPEED_UUID, "soulrise_sword_master_attack_speed", stacks * 0.05, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Replaces a modifier only when its amount or operation differs, so the every-tick call leaves
     * an unchanged modifier in place; a zero amount removes it. A player without the attribute is
     * skipped.
     */
    private static void syncModifier(ServerPlayer player, Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.m_22111_(id);
        if (amount == 0.0) {
            if (existing != null) instance.m_22120_(id);
            return;
        }
        if (existing == null || existing.m_22218_() != amount || existing.m_22217_() != operation) {
            if (existing != null) instance.m_22120_(id);
            instance.m_22118_(new AttributeModifier(id, name, amount, operation));
        }
    }

    /**
     * Removes each modifier this class adds, plus the armor-shred one that cleanupLegacyModifiers
     * also targets.
     */
    private static void removeRuntimeModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22284_, RESPONSE_ARMOR_UUID);
        removeModifier(player, Attributes.f_22279_, RESPONSE_DASH_UUID);
        removeModifier(player, Attributes.f_22279_, SWORD_MASTER_SPEED_UUID);
        removeModifier(player, Attributes.f_22283_, SWORD_MASTER_ATTACK_SPEED_UUID);
        removeModifier(player, PuffishAttributes.ARMOR_SHRED, LEGACY_COUNTER_ARMOR_SHRED_UUID);
    }

    private static void cleanupLegacyModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22281_, LEGACY_COUNTER_UUID);
        removeModifier(player, Attributes.f_22281_, LEGACY_PENALTY_UUID);
        removeModifier(player, PuffishAttributes.ARMOR_SHRED, LEGACY_COUNTER_ARMOR_SHRED_UUID);
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) instance.m_22120_(id);
    }

    /**
     * Shared reset: callers here pass true for class loss, the clock check and both resets, and
     * false on death.
     */
    private static void clearTemporary(ServerPlayer player, boolean clearCooldowns) {
        CompoundTag state = SwordsmanState.get(player);
        SwordsmanState.clearTemporary(state);
        if (clearCooldowns) {
            state.m_128473_("parry_cooldown_until");
            state.m_128473_("parry_cooldown_started_at");
            state.m_128473_("parry_cooldown_reduction_ticks");
            state.m_128473_("harvest_cooldown_until");
        }
        removeRuntimeModifiers(player);
        cleanupLegacyModifiers(player);
        WindCutRuntime.removeOwner(player.m_20148_());
    }

    private static void ensureTickClock(ServerPlayer player) {
        CompoundTag state = SwordsmanState.get(player);
        if (state.m_128451_("clock_version") == ClassRuntimeClock.VERSION) return;

        // State without the current clock version may hold millisecond-based
        // cooldowns. Reset class cooldowns once, then record the version.
        clearTemporary(player, true);
        state = SwordsmanState.get(player);
        // The millisecond refund key is removed separately from the tick-based one.
        state.m_128473_("parry_cooldown_reduction_ms");
        state.m_128405_("clock_version", ClassRuntimeClock.VERSION);
    }

    /**
     * Entry point for progression code; same effect as the debug reset command.
     */
    public static void clearForProgressionReset(ServerPlayer player) { clearTemporary(player, true); }

    /**
     * Registers soulrise_swordsman with status, reset, reset_progression and force_parry behind a
     * level 2 source check; each subcommand works on the player taken from the source.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("soulrise_swordsman")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> printStatus(context.getSource())))
                .then(Commands.m_82127_("reset").executes(context -> resetDebug(context.getSource())))
                .then(Commands.m_82127_("reset_progression").executes(context -> resetProgression(context.getSource())))
                .then(Commands.m_82127_("force_parry").executes(context -> forceParry(context.getSource()))));
    }

    /**
     * Prints four lines: points and row 1 and 2 ranks, specialization and row 4 ranks, parry
     * timings with remaining times, and harvest with raw and effective stacks. harvestEnd is
     * computed even without a harvest but shown only when one is active.
     */
    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        CompoundTag state = SwordsmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        int stacks = state.m_128451_("sword_master_stacks");
        boolean harvest = isHarvestActive(player, skills, now);
        long harvestEnd = state.m_128454_("harvest_started_at") + (skills.specializationMastery() ? HARVEST_MASTERY_DURATION_TICKS : HARVEST_DURATION_TICKS);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] root=%s | points earned/spent/available=%d/%d/%d | row1=%s | row2 timing/direct/penetration=%d/%d/%d",
                skills.root(), SwordsmanProgression.earnedPoints(player), SwordsmanProgression.spentPoints(player),
                SwordsmanProgression.availablePoints(player), skills.refinedReaction(),
                skills.goodTiming(), skills.directForce(), skills.breakDefense())), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] spec=%s | row4 counter/armor/dash/mastery=%d/%d/%d/%s",
                skills.specialization(), skills.empoweredCounter(), skills.responseArmor(), skills.responseDash(), skills.specializationMastery())), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] parry window=%.3fs cooldown=%.3fs (remaining %.2fs) counter=%.2fs penalty=%.2fs",
                ClassRuntimeClock.seconds(effectiveParryWindowTicks(skills)), ClassRuntimeClock.seconds(effectiveParryCooldownTicks(skills)),
                remaining(state, "parry_cooldown_until", now), remaining(state, "counter_until", now), remaining(state, "penalty_until", now))), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] Harvest=%s tier=%d remaining=%.2fs cooldown=%.2fs | Sword Master stacks=%d (effective=%d)",
                harvest, state.m_128451_("harvest_tier"), harvest ? ClassRuntimeClock.seconds(Math.max(0L, harvestEnd - now)) : 0.0,
                remaining(state, "harvest_cooldown_until", now), stacks, effectStacks(state, skills, now))), false);
        return 1;
    }

    private static int resetDebug(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        clearTemporary(player, true);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Swordsman temporary state and cooldowns reset."), false);
        return 1;
    }

    private static int resetProgression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        SwordsmanProgression.reset(player);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Swordsman ranks, specialization, temporary state and cooldowns reset."), false);
        return 1;
    }

    /**
     * Opens a fresh window without touching the cooldown or debounce, so it works while the parry
     * is cooling down.
     */
    private static int forceParry(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        SwordsmanSkills.Snapshot skills = SwordsmanSkills.get(player);
        if (!skills.root()) {
            source.m_81352_(Component.m_237113_("[SoulRise] Select Swordsman first."));
            return 0;
        }
        CompoundTag state = SwordsmanState.get(player);
        state.m_128356_("parry_until", ClassRuntimeClock.now(player) + effectiveParryWindowTicks(skills));
        state.m_128379_("parry_succeeded", false);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Forced one parry window; cooldown unchanged."), false);
        return 1;
    }

    /**
     * Good Timing ranks 1 to 3 give 7, 8 or 9 ticks over the 6-tick base; Duelists get 1.5 times
     * that rounded, so rank 1 gives 11 (10.5 rounded up) and rank 2 gives 12.
     */
    static long effectiveParryWindowTicks(SwordsmanSkills.Snapshot skills) {
        long base = switch (skills.goodTiming()) {
            case 1 -> 7L; case 2 -> 8L; case 3 -> 9L; default -> BASE_PARRY_WINDOW_TICKS;
        };
        return skills.specialization() == SwordsmanSkills.Specialization.DUELIST ? Math.round(base * 1.5) : base;
    }

    /**
     * Refined Reaction lowers the cooldown from 180 to 120 ticks; Duelists take 80% of that, 144
     * or 96.
     */
    static long effectiveParryCooldownTicks(SwordsmanSkills.Snapshot skills) {
        long base = skills.refinedReaction() ? UPGRADED_PARRY_COOLDOWN_TICKS : BASE_PARRY_COOLDOWN_TICKS;
        return skills.specialization() == SwordsmanSkills.Specialization.DUELIST ? Math.round(base * 0.8) : base;
    }

    /**
     * Recomputes the deadline as start plus the current cooldown minus refunds, which count only
     * for Duelists. A deadline already reached clears the cooldown entirely, and with no recorded
     * start nothing changes.
     */
    private static void reconcileParryCooldown(CompoundTag state, SwordsmanSkills.Snapshot skills, long now) {
        long startedAt = state.m_128454_("parry_cooldown_started_at");
        if (startedAt <= 0L) return;
        long reduction = skills.specialization() == SwordsmanSkills.Specialization.DUELIST
                ? Math.max(0L, state.m_128454_("parry_cooldown_reduction_ticks")) : 0L;
        if (reduction == 0L) state.m_128473_("parry_cooldown_reduction_ticks");
        long deadline = startedAt + effectiveParryCooldownTicks(skills) - reduction;
        if (deadline > now) state.m_128356_("parry_cooldown_until", deadline);
        else {
            state.m_128473_("parry_cooldown_until");
            state.m_128473_("parry_cooldown_started_at");
            state.m_128473_("parry_cooldown_reduction_ticks");
        }
    }

    /**
     * Direct Force adds 0.08, 0.18 or 0.30 for ranks 1 to 3, nothing otherwise.
     */
    private static double directForceBonus(int rank) {
        return switch (rank) {
            case 1 -> 0.08; case 2 -> 0.18; case 3 -> 0.30; default -> 0.0;
        };
    }

    /**
     * All three player checks must pass before a parry or harvest can start.
     */
    private static boolean canAct(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_5803_();
    }

    private static void actionbar(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), true);
    }

    /**
     * Seconds until the stored deadline, never negative.
     */
    private static double remaining(CompoundTag state, String key, long now) {
        return ClassRuntimeClock.seconds(Math.max(0L, state.m_128454_(key) - now));
    }

    /**
     * Any value other than 1 or 2 shows III, as tier 3 is also the default harvest bonus case.
     */
    private static String roman(int value) {
        return switch (value) {
            case 1 -> "I"; case 2 -> "II"; default -> "III";
        };
    }
}
