/*
 * Runs the server-side mage class. It reads the player's unlocked skills from MageSkills and
 * per-player timers and flags from the MageState tag, then reacts to Forge combat, tick and
 * lifecycle events and to the spell mod's pre-cast, cast, cooldown, mana, damage, heal and summon
 * events. Most effects either rescale an event's amount or keep fixed-id attribute modifiers in
 * step through updateModifiers, which runs after each state change and again on every player tick.
 * Two static maps hold data kept outside the tag: recent casts per player, which link later
 * cooldown, damage, heal, summon and projectile events back to a cast's reader mode and final mana
 * cost, and pending reader heals keyed by target. Timers are stored as absolute ticks (now plus a
 * duration) and compared against ClassRuntimeClock.now. Logout, dimension change, death and server
 * stop clear the transient pieces.
 */
package io.github.galsario.soulrisecore.combat.mage;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.ParryDamageClassifier;
import io.github.galsario.soulrisecore.combat.swordsman.SwordAttackUtil;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.hud.ClassHudSync;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;
import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellHealEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellSummonEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.network.SyncManaPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MageRuntime {
    /**
     * Entity tag that the player tick compares with skills.root(); when the two disagree, the
     * skill snapshot is marked dirty and read again.
     */
    private static final String CLASS_TAG = "soulrise_mage";
    /**
     * Length of the parry window opened by one input. Commands report timers as ticks divided by
     * 20, so 5 ticks is a quarter second.
     */
    private static final long PARRY_WINDOW_TICKS = 5L;
    /**
     * Parry cooldown starts at input time, not on success, so a missed parry still costs the full
     * 180 ticks (9 s).
     */
    private static final long PARRY_CD_TICKS = 180L;
    /**
     * Minimum gap between accepted parry inputs. An input 1 tick after the last one is dropped
     * even before the cooldown check.
     */
    private static final long INPUT_DEBOUNCE_TICKS = 2L;
    /**
     * Reinforcement cooldown, started only when endReinforcement is called with startCooldown
     * true.
     */
    private static final long REINFORCEMENT_CD_TICKS = 240L;
    /**
     * Fraction of max mana drained per second while reinforcement is active. The tick applies a
     * quarter of it every 5 ticks, so with 200 max mana each step takes 3 mana, which is 12 per
     * second, or 6%.
     */
    private static final float REINFORCEMENT_DRAIN_PER_SECOND = 0.06F;
    /**
     * Reinforcement can start only with mana strictly above this fraction of max, and it ends as
     * soon as a drain step would take mana below it.
     */
    private static final float REINFORCEMENT_FLOOR = 0.4F;
    /**
     * Tolerance for float mana, so that 199.995 of 200 still counts as full.
     */
    private static final float FULL_MANA_EPSILON = 0.01F;
    /**
     * Per-player cap on remembered casts. Once a 17th cast is appended, the oldest entry is
     * dropped.
     */
    private static final int RECENT_CAST_LIMIT = 16;
    /**
     * A remembered cast lives 600 ticks (30 s) before pruneRecentCasts drops it.
     */
    private static final long RECENT_CAST_TTL = 600L;
    /**
     * A magic projectile binds to the latest cast only if it joins the level within this many
     * ticks of that cast.
     */
    private static final long PROJECTILE_BIND_WINDOW_TICKS = 1L;
    /**
     * Persistent-data keys stamped on a bound projectile, so that its later damage uses the cast's
     * own reader mode and final mana cost.
     */
    private static final String PROJECTILE_BOUND = "SoulRiseMageCastBound";
    private static final String PROJECTILE_READER_MODE = "SoulRiseMageReaderMode";
    private static final String PROJECTILE_MANA_COST = "SoulRiseMageFinalManaCost";
    /**
     * Each modifier has a fixed id, so setModifier can find, compare and replace its own modifier
     * without touching modifiers added by others.
     */
    private static final UUID POTENTIAL_MANA_UUID = UUID.fromString("828b8f77-b96d-45bd-983f-ad5da28fa8c1");
    private static final UUID POTENTIAL_POWER_UUID = UUID.fromString("13148ae2-d65a-48ab-a9cc-9e661f54787e");
    private static final UUID SHIELD_ARMOR_UUID = UUID.fromString("7d753bed-57ac-4529-89fc-6c7651390ef0");
    private static final UUID SHIELD_MOVE_UUID = UUID.fromString("26e8fdf4-4a35-423b-b080-ec3cc165cfc1");
    private static final UUID OUTPUT_POWER_UUID = UUID.fromString("bc5fbd76-5ed6-49a7-b50e-f89e59357a8c");
    private static final UUID SIX_REGEN_UUID = UUID.fromString("559f47fe-ee47-47de-baa8-e81962a0ce18");
    private static final UUID REINFORCE_MOVE_UUID = UUID.fromString("2cf3d287-ef9b-4c20-99b7-78d1444867ce");
    private static final UUID REINFORCE_ATTACK_SPEED_UUID = UUID.fromString("389e91ab-bd51-4d30-b2d3-dbd0f31bf3d3");
    private static final UUID REINFORCE_ARMOR_UUID = UUID.fromString("09a61979-bef8-4e74-8d8e-6043ffb55068");
    private static final UUID REINFORCE_RESIST_UUID = UUID.fromString("7834ff47-9ddf-4e49-94d4-b3d63a7945c7");
    private static final UUID REINFORCE_HEALTH_UUID = UUID.fromString("40a91604-cc11-4b58-84de-752b81984334");
    private static final UUID READER_CAST_UUID = UUID.fromString("a7ac8c43-8d2c-46fb-8362-c2290a4f23e9");
    private static final UUID READER_SUMMON_HEALTH_UUID = UUID.fromString("6ab22d7a-45ba-4e44-b7ed-a690db58c72f");
    private static final UUID READER_MOVE_UUID = UUID.fromString("97beb26a-a28d-43e5-926c-e155e8bf713a");
    private static final UUID ETHEREAL_MOVE_UUID = UUID.fromString("5f193d5a-5d59-48df-a7de-09d222a4c36f");
    /**
     * Recent casts per player, oldest first. rememberCast appends them, and they are trimmed by
     * count there and by expiry in pruneRecentCasts. An empty deque is removed from the map.
     */
    private static final Map<UUID, Deque<RecentCast>> RECENT_CASTS = new HashMap<>();
    /**
     * Pending heal boosts keyed by the healed target's UUID. A newer heal on the same target
     * replaces the older entry, and onLivingHeal takes the entry away on the target's next heal.
     */
    private static final Map<UUID, PendingHeal> PENDING_READER_HEALS = new HashMap<>();

    private MageRuntime() {
    }

    public static void initialize() {
    }

    /**
     * Wind cut needs the root skill and the REINFORCEMENT specialization. Mastery is not required.
     */
    public static boolean isWindCutUnlocked(ServerPlayer player) { MageSkills.Snapshot skills = MageSkills.get(player); return skills.root() && skills.specialization() == MageSkills.Specialization.REINFORCEMENT; }

    /**
     * Reserves the next wind cut. It fails when a melee hit was recorded by onLivingHurt within
     * the last tick, or while the previous reservation is still pending. On success it sets the
     * ready tick to now plus attackDelay. For example, now 100 with attackDelay 12 sets 112, so
     * calls at 105 fail and a call at 112 succeeds.
     */
    public static boolean tryReserveWindCut(ServerPlayer player, long now, long attackDelay) {
        if (!isWindCutUnlocked(player)) {
            return false;
        }
        CompoundTag state = MageState.get(player);
        if (now - state.m_128454_("last_melee_hit_tick") <= 1L || state.m_128454_("wind_cut_ready_tick") > now) {
            return false;
        }
        state.m_128356_("wind_cut_ready_tick", now + attackDelay);
        return true;
    }

    /**
     * Only returns the multiplier and applies nothing itself: 1.5 while reinforcement is active,
     * 1.1 with specialization mastery, 1.0 otherwise or outside REINFORCEMENT.
     */
    public static double windCutDamageMultiplier(ServerPlayer player, long now) {
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root() || skills.specialization() != MageSkills.Specialization.REINFORCEMENT) {
            return 1.0;
        }
        return MageState.get(player).m_128471_("reinforcement_active")
                ? 1.5
                : skills.specializationMastery() > 0 ? 1.1 : 1.0;
    }

    /**
     * Opens a parry window for a REINFORCEMENT mage who passes canAct and holds an item that
     * SwordAttackUtil.isSword accepts. At now 1000 it sets parry_until 1005 and the cooldown to
     * 1180, and a second press at 1001 is rejected by the debounce check.
     */
    public static void tryStartParry(ServerPlayer player) {
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root() || skills.specialization() != MageSkills.Specialization.REINFORCEMENT
                || !canAct(player) || !SwordAttackUtil.isSword(player.m_21205_())) {
            return;
        }
        CompoundTag state = MageState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (now - state.m_128454_("last_parry_input_at") < INPUT_DEBOUNCE_TICKS || state.m_128454_("parry_cooldown_until") > now) {
            return;
        }
        state.m_128356_("last_parry_input_at", now);
        state.m_128356_("parry_until", now + PARRY_WINDOW_TICKS);
        state.m_128356_("parry_cooldown_until", now + PARRY_CD_TICKS);
    }

    /**
     * Called when the skill snapshot changes. Losing root wipes all runtime state, including
     * cooldowns, and every modifier. A specialization switch drops the old specialization's live
     * state (reinforcement without a cooldown, reader priming and activity, parry timers, recent
     * casts and pending heals). Modifiers are then rebuilt for the new snapshot.
     */
    public static void onSkillsChanged(ServerPlayer player, MageSkills.Snapshot previous,
            MageSkills.Snapshot current, boolean initial) {
        if (!current.root()) {
            clearTemporary(player, true);
            removeAllModifiers(player);
            return;
        }
        // On the initial snapshot the previous one does not describe real earlier state, so the
        // switch cleanup is skipped.
        if (!initial && previous.specialization() != current.specialization()) {
            endReinforcement(player, false);
            clearReaderCastModifiers(player);
            CompoundTag state = MageState.get(player);
            state.m_128473_("reader_primed");
            state.m_128473_("reader_active");
            state.m_128473_("parry_until");
            state.m_128473_("parry_cooldown_until");
            RECENT_CASTS.remove(player.m_20148_());
            clearPendingHealsFor(player.m_20148_());
        }
        updateModifiers(player, current, ClassRuntimeClock.now(player));
    }

    /**
     * The class ability key. In REINFORCEMENT the unshifted press toggles reinforcement and the
     * shifted press does nothing. In READER the unshifted press primes mode 1 (silent) and the
     * shifted press primes mode 2 (chant), if that mode's cooldown has run out. Priming overwrites
     * any earlier primed mode and starts no cooldown; onSpellPreCast starts it when the mode is
     * used.
     */
    public static void handleClassAbilityInput(ServerPlayer player, boolean shifted) {
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        CompoundTag state = MageState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (skills.specialization() == MageSkills.Specialization.REINFORCEMENT) {
            if (shifted) {
                return;
            }
            // A press while active ends reinforcement and starts its 240-tick cooldown, so turning
            // it off by hand is also penalised.
            if (state.m_128471_("reinforcement_active")) {
                endReinforcement(player, true);
                return;
            }
            if (state.m_128454_("reinforcement_cooldown_until") > now) {
                return;
            }
            MagicData magic = MagicData.getPlayerMagicData(player);
            // With 200 max mana, activation needs more than 80 mana. Exactly 80 is refused.
            if (magic.getMana() <= maxMana(player) * REINFORCEMENT_FLOOR) {
                return;
            }
            state.m_128379_("reinforcement_active", true);
            // Refreshes modifiers at once, so the full bonuses apply before the next player tick.
            updateModifiers(player, skills, now);
            return;
        }
        if (skills.specialization() == MageSkills.Specialization.READER) {
            int mode = shifted ? 2 : 1;
            long cd = state.m_128454_(mode == 1 ? "silent_cooldown_until" : "chant_cooldown_until");
            if (cd <= now) {
                state.m_128405_("reader_primed", mode);
            }
        }
    }

    /**
     * Runs at HIGHEST priority so that a parried attack is cancelled before other listeners see
     * it. Only positive, uncancelled attacks on a REINFORCEMENT player inside an open window are
     * considered, and the damage source must pass ParryDamageClassifier.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onParryAttack(LivingAttackEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root() || skills.specialization() != MageSkills.Specialization.REINFORCEMENT) {
            return;
        }
        CompoundTag state = MageState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128454_("parry_until") <= now) {
            return;
        }
        if (!ParryDamageClassifier.isParryable(event.getSource())) {
            return;
        }
        // Consuming the window means one parry blocks one attack. The cooldown was already started
        // by tryStartParry.
        state.m_128473_("parry_until");
        CoreNetwork.sendParrySuccess(player);
        event.setCanceled(true);
    }

    /**
     * Defensive reduction for mage players, run early at HIGHEST priority. Six Eyes with mastery
     * takes 20%. Reinforcement takes 20% while active and 5% with mastery. Other specializations
     * take nothing. With reinforcement active, 10 incoming becomes 8.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        CompoundTag state = MageState.get(player);
        // Sources carrying this damage-type tag pass through with no reduction.
        if (event.getSource().m_269533_(DamageTypeTags.f_268630_)) {
            return;
        }
        float reduction = 0.0F;
        if (skills.specialization() == MageSkills.Specialization.SIX_EYES
                && skills.specializationMastery() > 0) {
            reduction = 0.20F;
        } else if (skills.specialization() == MageSkills.Specialization.REINFORCEMENT) {
            reduction = state.m_128471_("reinforcement_active")
                    ? 0.20F
                    : skills.specializationMastery() > 0 ? 0.05F : 0.0F;
        }
        if (reduction > 0.0F) {
            event.setAmount(event.getAmount() * (1.0F - reduction));
        }
    }

    /**
     * Attacker-side melee bonus, run at LOWEST priority so it scales the amount left after other
     * listeners. Cancelled or non-positive events still return at once.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        // Only damage whose causing entity is a ServerPlayer counts, which covers direct hits and
        // the trident case in isEligibleMelee.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(attacker);
        if (!skills.root() || skills.specialization() != MageSkills.Specialization.REINFORCEMENT
                || !isEligibleMelee(event.getSource(), attacker)) {
            return;
        }
        CompoundTag state = MageState.get(attacker);
        // The hit tick is recorded before the bonus is worked out, so it is set even with no
        // bonus. tryReserveWindCut reads it to block a wind cut in the same or next tick.
        state.m_128356_("last_melee_hit_tick", ClassRuntimeClock.now(attacker));
        // 50% while reinforcement is active, 10% with mastery, otherwise none. An 8-damage hit
        // becomes 12 while active.
        float bonus = state.m_128471_("reinforcement_active")
                ? 0.50F
                : skills.specializationMastery() > 0 ? 0.10F : 0.0F;
        if (bonus > 0.0F) {
            event.setAmount(event.getAmount() * (1.0F + bonus));
        }
    }

    /**
     * Triggers the mana shield on any positive damage that gets through to the player, once per
     * cooldown. The cooldown length follows the rank (400, 320 or 240 ticks), an 80-tick speed
     * window starts, and rank times 2 temporary absorption is granted for 80 ticks. At rank 2 that
     * is a 320-tick cooldown and 4 absorption.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamageResolved(LivingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root() || skills.manaShield() <= 0) {
            return;
        }
        CompoundTag state = MageState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128454_("shield_cooldown_until") > now) {
            return;
        }
        int rank = skills.manaShield();
        state.m_128356_("shield_cooldown_until", now + shieldCooldown(rank));
        state.m_128356_("shield_speed_until", now + 80L);
        grantShieldTemporaryHp(player, state, now, rank * 2.0F);
        // The shield bonus under SHIELD_ARMOR_UUID exists only while the shield is off cooldown,
        // so this call swaps it out for the temporary absorption and the speed bonus.
        updateModifiers(player, skills, now);
    }

    /**
     * Prepares a cast. Leftovers from the previous cast are cleared first (reader cast modifiers,
     * reader_active, the always-ready rank). Then the code decides which cast-time effects apply:
     * the reader mode if one is primed and off cooldown, always-ready on full unspent mana,
     * critical thinking below 30%, and Six Eyes. It rescales the spell's cast time and records
     * reader and always-ready state for onSpellCast.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellPreCast(SpellPreCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        CompoundTag state = MageState.get(player);
        long now = ClassRuntimeClock.now(player);
        // Clearing READER_CAST_UUID before anything else means applyTargetCastTime later measures
        // the attribute without a stale copy of its own modifier.
        clearReaderCastModifiers(player);
        updateModifiers(player, skills, now);
        state.m_128473_("reader_active");
        state.m_128473_("active_always_ready_rank");

        int readerMode = 0;
        if (skills.specialization() == MageSkills.Specialization.READER) {
            // A primed mode whose cooldown has not yet expired stays primed, and readerMode stays
            // 0 for this cast.
            int primed = state.m_128451_("reader_primed");
            if (primed == 1 && state.m_128454_("silent_cooldown_until") <= now) {
                readerMode = 1;
            } else if (primed == 2 && state.m_128454_("chant_cooldown_until") <= now) {
                readerMode = 2;
            }
        }

        // Always-ready fires once per full mana bar. The consumed flag is set below and cleared by
        // the player tick once mana is no longer full.
        boolean alwaysReady = skills.alwaysReady() > 0
                && isFullMana(player)
                && !state.m_128471_("always_ready_consumed_full");
        boolean criticalCast = skills.criticalThinking() > 0
                && player.m_21223_() < player.m_21233_() * 0.30F;
        boolean sixEyesCast = skills.specialization() == MageSkills.Specialization.SIX_EYES;
        // With no effect to apply, the method returns without touching reader priming.
        if (readerMode == 0 && !alwaysReady && !criticalCast && !sixEyesCast) {
            return;
        }

        AbstractSpell spell = SpellRegistry.getSpell(event.getSpellId());
        // Starts from the effective cast time the spell reports for this player. All the steps
        // below work from that value.
        int currentTicks = spell.getEffectiveCastTime(event.getSpellLevel(), player);
        int targetTicks = currentTicks;
        boolean durationSensitive = spell.getCastType() == CastType.CONTINUOUS;
        // Continuous spells keep their cast time, but reader activation and always-ready
        // consumption below still happen.
        if (!durationSensitive) {
            // The steps apply in this order: critical, Six Eyes, reader, always-ready. Take a
            // 100-tick spell with critical rank 2: 100 becomes 80, Six Eyes makes it 64, silent
            // gives 4, and always-ready rank 1 gives round(3.6), which is 4. Chant instead doubles
            // 64 to 128.
            if (criticalCast && targetTicks > 0) {
                double criticalMultiplier = 1.0 - percentRank(skills.criticalThinking(), 0.10, 0.20, 0.30);
                targetTicks = Math.max(1, (int) Math.round(targetTicks * criticalMultiplier));
            }
            if (sixEyesCast && targetTicks > 0) {
                targetTicks = Math.max(1, Math.round(targetTicks * 0.80F));
            }
            // Silent mode removes a flat 60 ticks and may reach 0. applyTargetCastTime later
            // raises anything below 20% of the raw cast time back to that floor.
            if (readerMode == 1 && currentTicks > 0) {
                targetTicks = Math.max(0, targetTicks - 60);
            } else if (readerMode == 2 && currentTicks > 0) {
                targetTicks *= 2;
            }
            if (alwaysReady && targetTicks > 0) {
                float multiplier = skills.alwaysReady() >= 2 ? 0.85F : 0.90F;
                targetTicks = Math.max(1, Math.round(targetTicks * multiplier));
            }
            // Spells with no cast time, or whose target did not change, get no cast-time modifier.
            if (currentTicks > 0 && targetTicks != currentTicks) {
                applyTargetCastTime(player, spell, event.getSpellLevel(), targetTicks);
            }
        }

        // Activating a reader mode records the mode, the start tick and the spell id, starts that
        // mode's cooldown at once (silent 80 or 32 ticks, chant 240 or 96 with mastery), and sets
        // the casting movement speed target.
        if (readerMode != 0) {
            state.m_128473_("reader_primed");
            state.m_128405_("reader_active", readerMode);
            state.m_128356_("reader_active_started_at", now);
            state.m_128359_("reader_active_spell", event.getSpellId());
            if (readerMode == 1) {
                state.m_128356_("silent_cooldown_until",
                        now + readerCooldown(skills, true));
            } else {
                state.m_128356_("chant_cooldown_until",
                        now + readerCooldown(skills, false));
            }
            // Silent casting targets 1.8 casting movement speed and chant targets 1.2. The value
            // is set as a total, not added, through setCastingMoveTarget.
            setCastingMoveTarget(player, readerMode == 1 ? 1.8 : 1.2);
        }

        if (alwaysReady) {
            state.m_128379_("always_ready_consumed_full", true);
            // The rank is kept only for the current cast. onSpellCast reads it for the cost
            // discount, and the tick clears it once the player stops casting.
            state.m_128405_("active_always_ready_rank", skills.alwaysReady());
        }
    }

    /**
     * Sets the final mana cost. The multipliers stack: Six Eyes 0.7, silent 0.5 or chant 0.8,
     * always-ready rank 1 0.8 or rank 2 or higher 0.7. The result is rounded up with a minimum of
     * 1 unless the original cost was 0. For example 40 × 0.7 × 0.5 × 0.7 = 9.8, charged as 10. The
     * cast is then remembered with that cost and mode.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellCast(SpellOnCastEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        CompoundTag state = MageState.get(player);
        int original = event.getManaCost();
        double cost = original;
        if (skills.specialization() == MageSkills.Specialization.SIX_EYES) {
            cost *= 0.70;
        }
        long now = ClassRuntimeClock.now(player);
        int readerMode = state.m_128451_("reader_active");
        MagicData magic = MagicData.getPlayerMagicData(player);
        // For READER mages recasting a spell after reader_active was cleared, the mode is
        // inherited from the latest remembered cast of the same spell, so follow-up recasts keep
        // the silent or chant effects.
        if (readerMode == 0 && skills.specialization() == MageSkills.Specialization.READER
                && magic.getPlayerRecasts().hasRecastForSpell(event.getSpellId())) {
            readerMode = recentReaderMode(player, event.getSpellId(), now);
        }
        if (readerMode == 1) {
            cost *= 0.50;
        } else if (readerMode == 2) {
            cost *= 0.80;
        }
        int alwaysRank = state.m_128451_("active_always_ready_rank");
        if (alwaysRank == 1) {
            cost *= 0.80;
        } else if (alwaysRank >= 2) {
            cost *= 0.70;
        }
        int finalCost = original > 0 ? Math.max(1, (int) Math.ceil(cost)) : 0;
        event.setManaCost(finalCost);
        // Must run for every cast: cooldown, damage, heal, summon and projectile binding all look
        // up this entry by spell id.
        rememberCast(player, event.getSpellId(), finalCost, readerMode, now);
    }

    /**
     * Scales the spell cooldown by the reader mode found in the recent casts (silent 0.8, chant
     * 1.2) and by Six Eyes (0.8). Silent with Six Eyes gives 0.64, so 100 ticks become 64. It
     * depends on onSpellCast having remembered the cast first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellCooldown(SpellCooldownAddedEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        float multiplier = 1.0F;
        int readerMode = recentReaderMode(player, event.getSpell().getSpellId(),
                ClassRuntimeClock.now(player));
        if (readerMode == 1) {
            multiplier *= 0.80F;
        } else if (readerMode == 2) {
            multiplier *= 1.20F;
        }
        if (skills.specialization() == MageSkills.Specialization.SIX_EYES) {
            multiplier *= 0.80F;
        }
        // A product within 0.0001 of 1 leaves the cooldown untouched. Chant with Six Eyes gives
        // 0.96 and still applies.
        if (Math.abs(multiplier - 1.0F) <= 0.0001F) {
            return;
        }
        event.setEffectiveCooldown(Math.max(0,
                Math.round(event.getEffectiveCooldown() * multiplier)));
    }

    /**
     * Second Wind fires when mana crosses downward through 20% of max. It restores 10% of max, or
     * 20% at rank 2 or higher, capped at max. With max 200 and rank 2, a drop from 50 to 30 ends
     * at 70. A drop from 35 to 20 starts below the threshold and gets nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onManaChange(ChangeManaEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root() || skills.secondWind() <= 0) {
            return;
        }
        float max = maxMana(player);
        float threshold = max * 0.20F;
        if (event.getOldMana() >= threshold && event.getNewMana() < threshold) {
            float restore = max * (skills.secondWind() >= 2 ? 0.20F : 0.10F);
            event.setNewMana(Math.min(max, event.getNewMana() + restore));
        }
    }

    /**
     * Binds a newly spawned magic projectile owned by a mage player to the cast that spawned it.
     * The cast's reader mode and final cost are copied into the projectile's persistent data, so
     * damage it deals later does not depend on the recent-cast deque, which may have expired or
     * been overtaken by other casts.
     */
    @SubscribeEvent
    public static void onMagicProjectileJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof AbstractMagicProjectile projectile)) {
            return;
        }
        if (!(projectile.m_19749_() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        // Only the newest remembered cast, and only within one tick of it, can bind. Projectiles
        // spawned later stay unbound and fall back to the spell-id lookup.
        RecentCast cast = latestCastForProjectile(player, ClassRuntimeClock.now(player));
        if (cast == null) {
            return;
        }
        CompoundTag data = projectile.getPersistentData();
        data.m_128379_("SoulRiseMageCastBound", true);
        data.m_128405_("SoulRiseMageReaderMode", cast.readerMode());
        data.m_128405_("SoulRiseMageFinalManaCost", cast.finalManaCost());
    }

    /**
     * Adjusts spell damage dealt by a mage to others. Silent halves it and chant multiplies it by
     * 1.5. A qualifying cast, one with a final cost of 25 or more, starts Ethereal Step: a 40-tick
     * movement window, or 60 at rank 2 or higher.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellDamage(SpellDamageEvent event) {
        if (event.getAmount() <= 0.0F) {
            return;
        }
        Entity owner = event.getSpellDamageSource().m_7639_();
        // Damage a player's spell deals to that player is left alone.
        if (!(owner instanceof ServerPlayer player) || event.getEntity() == player) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        String spellId = event.getSpellDamageSource().spell().getSpellId();
        long now = ClassRuntimeClock.now(player);
        Entity direct = event.getSpellDamageSource().m_7640_();
        // Without a direct entity, or for an unbound one, the reader mode and cost come from the
        // latest remembered cast of the same spell id.
        CompoundTag projectileData = direct == null ? null : direct.getPersistentData();
        boolean projectileBound = projectileData != null
                && projectileData.m_128471_(PROJECTILE_BOUND);
        int readerMode = projectileBound
                ? projectileData.m_128451_(PROJECTILE_READER_MODE)
                : recentReaderMode(player, spellId, now);
        if (readerMode == 1) {
            event.setAmount(event.getAmount() * 0.50F);
        } else if (readerMode == 2) {
            event.setAmount(event.getAmount() * 1.50F);
        }

        boolean etherealQualified = projectileBound
                ? projectileData.m_128451_(PROJECTILE_MANA_COST) >= 25
                : recentCastQualifies(player, spellId, now);
        if (skills.etherealStep() > 0 && etherealQualified) {
            MageState.get(player).m_128356_("ethereal_until",
                    now + (skills.etherealStep() >= 2 ? 60L : 40L));
            // Refreshes modifiers now, so the ethereal speed starts in the same tick as the hit.
            updateModifiers(player, skills, now);
        }
    }

    /**
     * Records that the next heal of the target should be scaled by the caster's reader mode. The
     * mode comes from reader_active, or else from the remembered cast of the spell currently being
     * cast. The entry expires one game tick after the spell heal, and onLivingHeal does the
     * scaling.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellHeal(SpellHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !MageSkills.get(player).root()) {
            return;
        }
        int mode = MageState.get(player).m_128451_("reader_active");
        if (mode != 1 && mode != 2) {
            String castingSpell = MagicData.getPlayerMagicData(player).getCastingSpellId();
            if (castingSpell != null && !castingSpell.isBlank()) {
                mode = recentReaderMode(player, castingSpell, ClassRuntimeClock.now(player));
            }
        }
        if (mode != 1 && mode != 2) {
            return;
        }
        LivingEntity target = event.getTargetEntity();
        if (target == null || event.getHealAmount() <= 0.0F) {
            return;
        }
        // Keyed by target, so when two mages heal the same target in one tick, only the later
        // caster's mode is kept.
        PENDING_READER_HEALS.put(target.m_20148_(),
                new PendingHeal(player.m_20148_(), mode,
                        target.m_9236_().m_46467_() + 1L));
    }

    /**
     * Applies a pending reader heal modifier: silent heals at 0.5 and chant at 1.15. The entry is
     * removed on the target's first heal event, whatever its source, and even when it has expired
     * or the amount is not positive.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHeal(LivingHealEvent event) {
        PendingHeal pending = PENDING_READER_HEALS.remove(event.getEntity().m_20148_());
        if (pending == null || event.getAmount() <= 0.0F) {
            return;
        }
        // An expired entry is dropped without scaling the heal.
        if (event.getEntity().m_9236_().m_46467_() > pending.expiresAt) {
            return;
        }
        float multiplier = pending.mode == 1 ? 0.50F : 1.15F;
        event.setAmount(event.getAmount() * multiplier);
    }

    /**
     * A summon made under a reader mode gets the READER_SUMMON_HEALTH_UUID multiply-total
     * modifier, -0.5 for silent or +0.5 for chant, replacing any earlier one with the same id. The
     * creature's current value is then set to its new maximum, so the summon starts at full.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpellSummon(SpellSummonEvent<?> event) {
        if (!(event.getCaster() instanceof ServerPlayer player)
                || !MageSkills.get(player).root()) {
            return;
        }
        int mode = recentReaderMode(player, event.getSpellId().toString(),
                ClassRuntimeClock.now(player));
        if (mode != 1 && mode != 2) {
            return;
        }
        LivingEntity creature = event.getCreature();
        if (creature == null) {
            return;
        }
        AttributeInstance maxHealth = creature.m_21051_(Attributes.f_22276_);
        if (maxHealth == null) {
            return;
        }
        AttributeModifier old = maxHealth.m_22111_(READER_SUMMON_HEALTH_UUID);
        if (old != null) {
            maxHealth.m_22130_(old);
        }
        maxHealth.m_22125_(new AttributeModifier(READER_SUMMON_HEALTH_UUID,
                "soulrise_mage_reader_summon_health",
                mode == 1 ? -0.50 : 0.50,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        creature.m_21153_(creature.m_21233_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Works only at the end of the tick, on the server, for ServerPlayer instances.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player.m_9236_().m_5776_()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        boolean classTag = player.m_19880_().contains(CLASS_TAG);
        // Keeps the cached skill snapshot in line with the class tag. When they disagree, the
        // snapshot is marked dirty and read again before anything else runs.
        if (skills.root() != classTag) {
            MageSkills.markDirty(player);
            skills = MageSkills.get(player);
        }
        if (!skills.root()) {
            return;
        }
        long now = ClassRuntimeClock.now(player);
        CompoundTag state = MageState.get(player);
        MagicData magic = MagicData.getPlayerMagicData(player);

        if (state.m_128471_("reinforcement_active")) {
            float max = maxMana(player);
            float floor = max * REINFORCEMENT_FLOOR;
            // Reinforcement drain runs every 5 ticks. If a step would end below the 40% floor,
            // reinforcement ends with a cooldown instead of draining.
            if (now % 5L == 0L) {
                float drain = max * REINFORCEMENT_DRAIN_PER_SECOND / 4.0F;
                if (magic.getMana() - drain < floor) {
                    endReinforcement(player, true);
                } else {
                    magic.setMana(magic.getMana() - drain);
                    // Mana changed here by a direct set is pushed to the client right away.
                    syncMana(player, magic);
                }
            }
            // Checks active again because the drain above may just have ended reinforcement. While
            // active, the player gains 1 every 25 ticks when below maximum.
            if (state.m_128471_("reinforcement_active") && now % 25L == 0L
                    && player.m_21223_() < player.m_21233_()) {
                player.m_5634_(1.0F);
            }
        }

        // A shield past its expiry tick is removed. Otherwise the stored shield share is brought
        // up to date with damage absorbed since the last tick.
        if (state.m_128454_("shield_hp_until") > 0L
                && state.m_128454_("shield_hp_until") <= now) {
            removeShieldTemporaryHp(player, state);
        } else {
            reconcileShieldTemporaryHp(player, state);
        }
        // Once casting stops, the reader cast modifiers go away. reader_active is kept through the
        // tick it started in, so that a cast starting and ending in one tick still lets
        // onSpellCast see the mode.
        if (!magic.isCasting()) {
            clearReaderCastModifiers(player);
            if (state.m_128451_("reader_active") != 0 && now > state.m_128454_("reader_active_started_at")) {
                state.m_128473_("reader_active");
                state.m_128473_("reader_active_spell");
            }
            state.m_128473_("active_always_ready_rank");
        }
        // Leaving full mana re-arms always-ready for the next time mana fills.
        if (!isFullMana(player)) {
            state.m_128473_("always_ready_consumed_full");
        }
        pruneRecentCasts(player.m_20148_(), now);
        // Every 20 ticks, pending heals older than the current game time are swept out. This runs
        // inside each player's tick, so with several players the sweep runs more often.
        if (now % 20L == 0L && !PENDING_READER_HEALS.isEmpty()) {
            long gameTime = player.m_9236_().m_46467_();
            PENDING_READER_HEALS.entrySet().removeIf(entry -> entry.getValue().expiresAt < gameTime);
        }
        // Modifiers are rebuilt every tick, so timers like ethereal_until and shield_speed_until
        // take effect and end without any other event.
        updateModifiers(player, skills, now);
        ClassHudSync.sync(player, buildHudSnapshot(player, skills));
    }

    /**
     * On death, active reinforcement ends with its cooldown, and transient state is cleared while
     * the cooldowns are kept.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MageSkills.Snapshot skills = MageSkills.get(player);
        if (!skills.root()) {
            return;
        }
        if (MageState.get(player).m_128471_("reinforcement_active")) {
            endReinforcement(player, true);
        }
        clearTemporary(player, false);
    }

    /**
     * On logout, reinforcement ends, reader state and cast modifiers are cleared, the static maps
     * drop the player, and the cached skills and HUD state are released.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (MageState.get(player).m_128471_("reinforcement_active")) {
                endReinforcement(player, true);
            }
            clearReaderCastModifiers(player);
            MageState.get(player).m_128473_("reader_active");
            RECENT_CASTS.remove(player.m_20148_());
            clearPendingHealsFor(player.m_20148_());
            MageSkills.remove(player);
            ClassHudSync.remove(player);
        }
    }

    /**
     * On login, a reinforcement flag found set is ended with a cooldown and reader state is
     * cleared. The skill snapshot is marked dirty so it is rebuilt on the next read.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (MageState.get(player).m_128471_("reinforcement_active")) {
                endReinforcement(player, true);
            }
            clearReaderCastModifiers(player);
            MageState.get(player).m_128473_("reader_active");
            MageSkills.markDirty(player);
        }
    }

    /**
     * The new player entity after a clone gets its skills recomputed.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MageSkills.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MageSkills.markDirty(player);
        }
    }

    /**
     * A dimension change ends reinforcement, clears reader state, recent casts and pending heals,
     * and marks skills dirty.
     */
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (MageState.get(player).m_128471_("reinforcement_active")) {
                endReinforcement(player, true);
            }
            clearReaderCastModifiers(player);
            MageState.get(player).m_128473_("reader_active");
            RECENT_CASTS.remove(player.m_20148_());
            clearPendingHealsFor(player.m_20148_());
            MageSkills.markDirty(player);
        }
    }

    /**
     * A datapack sync for one player marks only that player dirty. A global sync, which carries no
     * player, marks every online player dirty.
     */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) {
            MageSkills.markDirty(event.getPlayer());
        } else {
            MageSkills.markAllDirty(event.getPlayerList().m_11314_());
        }
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Empties all static caches, so no per-player data outlives the server.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MageSkills.clear();
        RECENT_CASTS.clear();
        PENDING_READER_HEALS.clear();
    }

    /**
     * Recomputes every fixed-id modifier from the skill snapshot, the state timers and now.
     * setModifier removes zero amounts and skips identical ones, so calling this each tick only
     * changes attributes whose value actually moved. Without root, every amount here is zero. The
     * shield speed and ethereal values read their timers alone, but those are cleared along with
     * root.
     */
    private static void updateModifiers(ServerPlayer player, MageSkills.Snapshot skills, long now) {
        CompoundTag state = MageState.get(player);
        boolean root = skills.root();
        setModifier(player, AttributeRegistry.MAX_MANA.get(), POTENTIAL_MANA_UUID,
                "soulrise_mage_potential_mana",
                root && skills.magicalPotential() > 0 ? 0.10 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, AttributeRegistry.SPELL_POWER.get(), POTENTIAL_POWER_UUID,
                "soulrise_mage_potential_power",
                root && skills.magicalPotential() > 0 ? 0.15 : 0.0,
                AttributeModifier.Operation.ADDITION);

        // The shield's attribute bonus is present only while the shield is off cooldown.
        boolean shieldReady = root && skills.manaShield() > 0
                && state.m_128454_("shield_cooldown_until") <= now;
        setModifier(player, Attributes.f_22284_, SHIELD_ARMOR_UUID,
                "soulrise_mage_mana_shield",
                shieldReady ? shieldArmor(skills.manaShield()) : 0.0,
                AttributeModifier.Operation.ADDITION);
        double shieldMove = state.m_128454_("shield_speed_until") > now
                ? shieldMove(skills.manaShield()) : 0.0;
        setModifier(player, Attributes.f_22279_, SHIELD_MOVE_UUID,
                "soulrise_mage_shield_speed", shieldMove,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Maximum Mana Output adds 0.10, 0.15 or 0.20 spell power by rank, only while mana is
        // above 60% of max.
        boolean output = root && skills.maximumManaOutput() > 0
                && MagicData.getPlayerMagicData(player).getMana() > maxMana(player) * 0.60F;
        setModifier(player, AttributeRegistry.SPELL_POWER.get(), OUTPUT_POWER_UUID,
                "soulrise_mage_output",
                output ? percentRank(skills.maximumManaOutput(), 0.10, 0.15, 0.20) : 0.0,
                AttributeModifier.Operation.ADDITION);

        boolean six = root && skills.specialization() == MageSkills.Specialization.SIX_EYES;
        setModifier(player, AttributeRegistry.MANA_REGEN.get(), SIX_REGEN_UUID,
                "soulrise_mage_six_regen", six ? 0.30 : 0.0,
                AttributeModifier.Operation.ADDITION);

        boolean reinforcement = root
                && skills.specialization() == MageSkills.Specialization.REINFORCEMENT;
        boolean full = reinforcement && state.m_128471_("reinforcement_active");
        // The full values take precedence over the lite values in each ternary. The
        // REINFORCE_HEALTH_UUID bonus depends only on mastery, so it also stays on while
        // reinforcement is active.
        boolean lite = reinforcement && skills.specializationMastery() > 0;
        setModifier(player, Attributes.f_22279_, REINFORCE_MOVE_UUID,
                "soulrise_mage_reinforcement_move",
                full ? 0.30 : lite ? 0.10 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22283_, REINFORCE_ATTACK_SPEED_UUID,
                "soulrise_mage_reinforcement_attack_speed",
                full ? 0.25 : lite ? 0.05 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22284_, REINFORCE_ARMOR_UUID,
                "soulrise_mage_reinforcement_armor",
                full ? 12.0 : lite ? 4.0 : 0.0,
                AttributeModifier.Operation.ADDITION);
        setModifier(player, AttributeRegistry.SPELL_RESIST.get(), REINFORCE_RESIST_UUID,
                "soulrise_mage_reinforcement_spell_resist",
                full ? 0.20 : lite ? 0.10 : 0.0,
                AttributeModifier.Operation.ADDITION);
        setModifier(player, Attributes.f_22276_, REINFORCE_HEALTH_UUID,
                "soulrise_mage_reinforcement_health",
                lite ? 2.0 : 0.0, AttributeModifier.Operation.ADDITION);
        // Removing or shrinking a modifier can leave the player's current value above its new
        // maximum, so it is clamped down.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }

        double ethereal = state.m_128454_("ethereal_until") > now
                ? skills.etherealStep() >= 2 ? 0.30 : 0.15 : 0.0;
        setModifier(player, Attributes.f_22279_, ETHEREAL_MOVE_UUID,
                "soulrise_mage_ethereal", ethereal,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Does nothing unless reinforcement is active. The cooldown is skipped when called with false,
     * as on a specialization change. Modifiers are refreshed so the bonuses drop at once.
     */
    private static void endReinforcement(ServerPlayer player, boolean startCooldown) {
        CompoundTag state = MageState.get(player);
        if (!state.m_128471_("reinforcement_active")) {
            return;
        }
        state.m_128473_("reinforcement_active");
        if (startCooldown) {
            state.m_128356_("reinforcement_cooldown_until",
                    ClassRuntimeClock.now(player) + REINFORCEMENT_CD_TICKS);
        }
        updateModifiers(player, MageSkills.get(player), ClassRuntimeClock.now(player));
    }

    /**
     * Counts as melee either a direct hit by the player with the single damage type checked here,
     * unless the source carries the excluded tag, or a ThrownTrident whose causing entity is the
     * player.
     */
    private static boolean isEligibleMelee(DamageSource source, ServerPlayer player) {
        Entity direct = source.m_7640_();
        if (direct == player && source.m_276093_(DamageTypes.f_268464_)
                && !source.m_269533_(DamageTypeTags.f_268524_)) {
            return true;
        }
        return direct instanceof ThrownTrident && source.m_7639_() == player;
    }

    /**
     * Turns a desired cast time into an additive modifier on the spell mod's cast time reduction
     * attribute. Effective cast time is taken as raw × (2 − softCap(attribute)). The target is
     * first raised to at least 20% of raw, so a 100-tick spell never drops below 20. Example: raw
     * 100, target 64, factor 0.64, soft value 1.36, attribute 1.36. With a current total of 1.0,
     * the modifier is +0.36.
     */
    private static void applyTargetCastTime(ServerPlayer player, AbstractSpell spell,
            int level, int desiredTicks) {
        // Instant and continuous spells, and spells with no raw cast time, get no modifier.
        if (spell.getCastType() == CastType.INSTANT
                || spell.getCastType() == CastType.CONTINUOUS
                || spell.getCastTime(level) <= 0) {
            return;
        }
        int raw = spell.getCastTime(level);
        int minSafe = Math.max(1, (int) Math.ceil(raw * 0.20));
        int target = Math.max(minSafe, desiredTicks);
        double desiredFactor = target / (double) raw;
        double desiredSoft = 2.0 - desiredFactor;
        double desiredAttribute = inverseSoftCap(desiredSoft);
        AttributeInstance instance = player.m_21051_(AttributeRegistry.CAST_TIME_REDUCTION.get());
        if (instance == null) {
            return;
        }
        // The current total no longer includes this method's own modifier, because onSpellPreCast
        // cleared it first. The difference therefore moves the total to the desired value.
        double current = instance.m_22135_();
        setModifier(player, AttributeRegistry.CAST_TIME_REDUCTION.get(), READER_CAST_UUID,
                "soulrise_mage_reader_cast", desiredAttribute - current,
                AttributeModifier.Operation.ADDITION);
    }

    // Bisection inverse of softCap: finds the raw attribute value that yields the given capped value.
    private static double inverseSoftCap(double target) {
        // Up to 1.5, softCap returns its input unchanged, so the inverse is the same value,
        // floored at -100.
        if (target <= 1.5) {
            return Math.max(-100.0, target);
        }
        // Values near the 1.8 limit would need an unbounded input, so the search's upper bound is
        // returned. A 20% cast-time floor gives a soft value of 1.8 and lands here.
        if (target >= 1.799) {
            return 100.0;
        }
        double lo = 1.5;
        double hi = 100.0;
        // Thirty-two halvings of the 1.5 to 100 range leave an interval about 2.3e-8 wide.
        for (int i = 0; i < 32; i++) {
            double mid = (lo + hi) * 0.5;
            if (softCap(mid) < target) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) * 0.5;
    }

    // Values above 1.5 approach 1.8 asymptotically.
    private static double softCap(double value) {
        if (value <= 1.5) {
            return value;
        }
        double x = value - 1.5;
        // Example: 1.8 gives x = 0.3, so the result is 1.5 + 0.09 / 0.6 = 1.65.
        return 1.5 + (x * 0.3 / (x + 0.3));
    }

    /**
     * Sets the casting movement speed total to targetValue by adding the difference from the
     * current total as a READER_MOVE_UUID modifier. The current total is read after
     * clearReaderCastModifiers has removed an older copy.
     */
    private static void setCastingMoveTarget(ServerPlayer player, double targetValue) {
        AttributeInstance instance = player.m_21051_(AttributeRegistry.CASTING_MOVESPEED.get());
        if (instance == null) {
            return;
        }
        double current = instance.m_22135_();
        setModifier(player, AttributeRegistry.CASTING_MOVESPEED.get(), READER_MOVE_UUID,
                "soulrise_mage_reader_move", targetValue - current,
                AttributeModifier.Operation.ADDITION);
    }

    /**
     * Removes both reader-only modifiers. Pre-cast, tick, login, logout, dimension change and
     * skill changes call this, so no cast-time or casting-speed change outlives its cast.
     */
    private static void clearReaderCastModifiers(ServerPlayer player) {
        removeModifier(player, AttributeRegistry.CAST_TIME_REDUCTION.get(), READER_CAST_UUID);
        removeModifier(player, AttributeRegistry.CASTING_MOVESPEED.get(), READER_MOVE_UUID);
    }

    /**
     * Appends the cast with an expiry 600 ticks ahead, then trims from the front so at most 16
     * entries remain.
     */
    private static void rememberCast(ServerPlayer player, String spellId, int cost,
            int readerMode, long now) {
        Deque<RecentCast> deque = RECENT_CASTS.computeIfAbsent(player.m_20148_(), ignored -> new ArrayDeque<>());
        deque.addLast(new RecentCast(spellId, cost, readerMode, now, now + RECENT_CAST_TTL));
        while (deque.size() > RECENT_CAST_LIMIT) {
            deque.removeFirst();
        }
    }

    /**
     * Prunes first, then accepts only the newest entry, cast at most one tick ago. A cast at 500
     * binds a projectile joining at 501 but not one joining at 502.
     */
    private static RecentCast latestCastForProjectile(ServerPlayer player, long now) {
        Deque<RecentCast> deque = RECENT_CASTS.get(player.m_20148_());
        if (deque == null) {
            return null;
        }
        pruneRecentCasts(player.m_20148_(), now);
        RecentCast latest = deque.peekLast();
        return latest != null && now - latest.castAt() <= PROJECTILE_BIND_WINDOW_TICKS
                ? latest : null;
    }

    /**
     * The loop keeps the last match, so the newest remembered cast of the spell wins. It returns 0
     * when nothing matches or nothing is remembered.
     */
    private static int recentReaderMode(ServerPlayer player, String spellId, long now) {
        Deque<RecentCast> deque = RECENT_CASTS.get(player.m_20148_());
        if (deque == null) {
            return 0;
        }
        pruneRecentCasts(player.m_20148_(), now);
        RecentCast match = null;
        for (RecentCast cast : deque) {
            if (cast.spellId.equals(spellId)) {
                match = cast;
            }
        }
        return match == null ? 0 : match.readerMode;
    }

    /**
     * Qualifies when the newest remembered cast of this spell had a final cost of 25 or more, the
     * same threshold used for bound projectiles.
     */
    private static boolean recentCastQualifies(ServerPlayer player, String spellId, long now) {
        Deque<RecentCast> deque = RECENT_CASTS.get(player.m_20148_());
        if (deque == null) {
            return false;
        }
        pruneRecentCasts(player.m_20148_(), now);
        RecentCast match = null;
        for (RecentCast cast : deque) {
            if (cast.spellId.equals(spellId)) {
                match = cast;
            }
        }
        return match != null && match.finalManaCost >= 25;
    }

    /**
     * Entries are appended in cast order, so expired ones sit at the front and are dropped until
     * an unexpired one is reached. An emptied deque is removed so later lookups return early.
     */
    private static void pruneRecentCasts(UUID player, long now) {
        Deque<RecentCast> deque = RECENT_CASTS.get(player);
        if (deque == null) {
            return;
        }
        while (!deque.isEmpty() && deque.peekFirst().expiresAt < now) {
            deque.removeFirst();
        }
        if (deque.isEmpty()) {
            RECENT_CASTS.remove(player);
        }
    }

    /**
     * Drops every pending heal started by this caster, whichever target it is keyed under.
     */
    private static void clearPendingHealsFor(UUID casterId) {
        PENDING_READER_HEALS.entrySet().removeIf(entry -> entry.getValue().casterId.equals(casterId));
    }

    /**
     * Mastery shortens silent from 80 to 32 ticks and chant from 240 to 96 ticks.
     */
    private static long readerCooldown(MageSkills.Snapshot skills, boolean silent) {
        if (skills.specializationMastery() > 0) {
            return silent ? 32L : 96L;
        }
        return silent ? 80L : 240L;
    }

    /**
     * Rank 1 or lower uses the rank 1 value, and any rank of 3 or more uses the rank 3 value. The
     * same rule holds for shieldArmor, shieldMove and percentRank.
     */
    private static long shieldCooldown(int rank) {
        return rank >= 3 ? 240L : rank == 2 ? 320L : 400L;
    }

    private static double shieldArmor(int rank) {
        return rank >= 3 ? 6.0 : rank == 2 ? 3.0 : 2.0;
    }

    private static double shieldMove(int rank) {
        return rank >= 3 ? 0.30 : rank == 2 ? 0.20 : 0.10;
    }

    private static double percentRank(int rank, double one, double two, double three) {
        return rank >= 3 ? three : rank == 2 ? two : one;
    }

    /**
     * Max mana is the value of the spell mod's MAX_MANA attribute on the player, including this
     * class's potential modifier.
     */
    private static float maxMana(ServerPlayer player) {
        return (float) player.m_21133_(AttributeRegistry.MAX_MANA.get());
    }

    private static boolean isFullMana(ServerPlayer player) {
        MagicData magic = MagicData.getPlayerMagicData(player);
        return magic.getMana() >= maxMana(player) - FULL_MANA_EPSILON;
    }

    /**
     * All four player checks must pass before a parry input is accepted.
     */
    private static boolean canAct(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_5803_() && !player.m_6117_();
    }

    private static void syncMana(ServerPlayer player, MagicData magic) {
        PacketDistributor.sendToPlayer(player, new SyncManaPacket(magic));
    }

    /**
     * Grants shield absorption on top of whatever absorption the player already has. First the
     * shield share is brought up to date and removed, so that repeated grants replace it instead
     * of stacking. Example: 3 absorption from elsewhere plus a rank 2 grant of 4 sets 7, with
     * shield_hp 4 and a total of 7 recorded.
     */
    private static void grantShieldTemporaryHp(ServerPlayer player, CompoundTag state,
            long now, float amount) {
        reconcileShieldTemporaryHp(player, state);
        removeShieldTemporaryHp(player, state);
        float total = Math.max(0.0F, player.m_6103_()) + amount;
        player.m_7911_(total);
        state.m_128350_("shield_hp", amount);
        state.m_128350_("shield_absorption_total", total);
        state.m_128356_("shield_hp_until", now + 80L);
    }

    /**
     * Charges any drop in total absorption since the last record against the shield share. With
     * shield 4, previous total 7 and current total 5, the shield becomes 2. A rise from other
     * sources does not raise the shield share. The current total is stored for the next
     * comparison.
     */
    private static void reconcileShieldTemporaryHp(ServerPlayer player, CompoundTag state) {
        float own = Math.max(0.0F, state.m_128457_("shield_hp"));
        if (own <= 0.0F) {
            return;
        }
        float previousTotal = Math.max(0.0F, state.m_128457_("shield_absorption_total"));
        float currentTotal = Math.max(0.0F, player.m_6103_());
        if (currentTotal < previousTotal) {
            own = Math.max(0.0F, own - (previousTotal - currentTotal));
        }
        // A share at or below 0.001 counts as used up, and the key is removed.
        if (own <= 0.001F) {
            state.m_128473_("shield_hp");
        } else {
            state.m_128350_("shield_hp", own);
        }
        state.m_128350_("shield_absorption_total", currentTotal);
    }

    /**
     * Brings the share up to date, then subtracts only the remaining shield share from the
     * player's absorption. Other absorption stays: shield 2 out of 5 leaves 3. All three shield
     * keys are then cleared.
     */
    private static void removeShieldTemporaryHp(ServerPlayer player, CompoundTag state) {
        reconcileShieldTemporaryHp(player, state);
        float own = Math.max(0.0F, state.m_128457_("shield_hp"));
        if (own > 0.0F) {
            player.m_7911_(Math.max(0.0F, player.m_6103_() - own));
        }
        state.m_128473_("shield_hp");
        state.m_128473_("shield_hp_until");
        state.m_128473_("shield_absorption_total");
    }

    /**
     * Puts the modifier for this id into the requested state. A missing attribute instance is a
     * no-op. A zero amount removes it. An identical amount and operation leave it as is. Anything
     * else replaces it, because a modifier's amount cannot be changed in place.
     */
    private static void setModifier(ServerPlayer player, Attribute attribute, UUID id,
            String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier old = instance.m_22111_(id);
        if (Math.abs(amount) < 1.0E-9) {
            if (old != null) {
                instance.m_22120_(id);
            }
            return;
        }
        if (old != null && old.m_22217_() == operation
                && Math.abs(old.m_22218_() - amount) < 1.0E-9) {
            return;
        }
        if (old != null) {
            instance.m_22120_(id);
        }
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) {
            instance.m_22120_(id);
        }
    }

    /**
     * Removes every modifier this class adds, including the reader ones, then clamps the player's
     * current value to its possibly lower maximum.
     */
    private static void removeAllModifiers(ServerPlayer player) {
        removeModifier(player, AttributeRegistry.MAX_MANA.get(), POTENTIAL_MANA_UUID);
        removeModifier(player, AttributeRegistry.SPELL_POWER.get(), POTENTIAL_POWER_UUID);
        removeModifier(player, Attributes.f_22284_, SHIELD_ARMOR_UUID);
        removeModifier(player, Attributes.f_22279_, SHIELD_MOVE_UUID);
        removeModifier(player, AttributeRegistry.SPELL_POWER.get(), OUTPUT_POWER_UUID);
        removeModifier(player, AttributeRegistry.MANA_REGEN.get(), SIX_REGEN_UUID);
        removeModifier(player, Attributes.f_22279_, REINFORCE_MOVE_UUID);
        removeModifier(player, Attributes.f_22283_, REINFORCE_ATTACK_SPEED_UUID);
        removeModifier(player, Attributes.f_22284_, REINFORCE_ARMOR_UUID);
        removeModifier(player, AttributeRegistry.SPELL_RESIST.get(), REINFORCE_RESIST_UUID);
        removeModifier(player, Attributes.f_22276_, REINFORCE_HEALTH_UUID);
        removeModifier(player, Attributes.f_22279_, ETHEREAL_MOVE_UUID);
        clearReaderCastModifiers(player);
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Shield absorption is removed before MageState.clearTransient, because the removal needs the
     * shield keys to know how much belongs to the shield. The HUD is sent the empty snapshot last.
     */
    private static void clearTemporary(ServerPlayer player, boolean clearCooldowns) {
        CompoundTag state = MageState.get(player);
        removeShieldTemporaryHp(player, state);
        clearReaderCastModifiers(player);
        MageState.clearTransient(state, clearCooldowns);
        removeAllModifiers(player);
        RECENT_CASTS.remove(player.m_20148_());
        clearPendingHealsFor(player.m_20148_());
        ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
    }

    /**
     * Clears all runtime state and cooldowns for a progression reset. The tree itself is not
     * touched here.
     */
    public static void clearForProgressionReset(ServerPlayer player) {
        clearTemporary(player, true);
    }

    private static ClassHudSnapshot buildHudSnapshot(ServerPlayer player,
            MageSkills.Snapshot skills) {
        CompoundTag state = MageState.get(player);
        MagicData magic = MagicData.getPlayerMagicData(player);
        // Shows mana as a whole percentage. 150 of 200 shows 75, and a zero maximum shows 0
        // instead of dividing by zero.
        int manaPercent = maxMana(player) <= 0.0F ? 0 : Math.round(magic.getMana() / maxMana(player) * 100.0F);
        boolean critical = skills.criticalThinking() > 0
                && player.m_21223_() < player.m_21233_() * 0.30F;
        boolean output = skills.maximumManaOutput() > 0
                && magic.getMana() > maxMana(player) * 0.60F;
        boolean always = skills.alwaysReady() > 0 && isFullMana(player)
                && !state.m_128471_("always_ready_consumed_full");
        return ClassHudSnapshot.mage(
                state.m_128454_("parry_cooldown_until"),
                skills.specialization().ordinal(),
                state.m_128454_("shield_cooldown_until"),
                skills.manaShield() > 0 ? (int) shieldArmor(skills.manaShield()) : 0,
                critical, output,
                state.m_128471_("reinforcement_active"),
                state.m_128454_("reinforcement_cooldown_until"),
                manaPercent,
                state.m_128451_("reader_primed"),
                state.m_128454_("silent_cooldown_until"),
                state.m_128454_("chant_cooldown_until"),
                always,
                state.m_128454_("ethereal_until"),
                state.m_128457_("shield_hp"));
    }

    /**
     * Registers soulrise_mage with status, reset and reset_progression, behind a requires check at
     * level 2. Each subcommand acts on the calling player.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("soulrise_mage")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> printStatus(context.getSource())))
                .then(Commands.m_82127_("reset").executes(context -> reset(context.getSource())))
                .then(Commands.m_82127_("reset_progression")
                        .executes(context -> resetProgression(context.getSource()))));
    }

    /**
     * Prints three chat lines: skill ranks and tree points, live timers and active effects, and
     * the spell mod's attribute totals with the count of spell cooldowns still running. It throws
     * CommandSyntaxException when the source has no player.
     */
    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        MageSkills.Snapshot skills = MageSkills.get(player);
        CompoundTag state = MageState.get(player);
        MagicData magic = MagicData.getPlayerMagicData(player);
        long now = ClassRuntimeClock.now(player);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] Mage root=%s points=%d/%d/%d potential=%d "
                        + "shield=%d critical=%d output=%d spec=%s second=%d "
                        + "ready=%d ethereal=%d mastery=%d",
                skills.root(), ClassTreeProgression.earnedPoints(player),
                ClassTreeProgression.spentPoints(player, MageTreeDefinition.INSTANCE),
                ClassTreeProgression.availablePoints(player, MageTreeDefinition.INSTANCE),
                skills.magicalPotential(), skills.manaShield(),
                skills.criticalThinking(), skills.maximumManaOutput(),
                skills.specialization(), skills.secondWind(), skills.alwaysReady(),
                skills.etherealStep(), skills.specializationMastery())), false);
        boolean criticalActive = skills.criticalThinking() > 0
                && player.m_21223_() < player.m_21233_() * 0.30F;
        boolean outputActive = skills.maximumManaOutput() > 0
                && magic.getMana() > maxMana(player) * 0.60F;
        String sixEyes = skills.specialization() == MageSkills.Specialization.SIX_EYES
                ? "mana-30% cd-20% cast-20% regen+30%" : "off";
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] Mana=%.1f/%.1f ShieldCD=%.1fs TempHP=%.1f Critical=%s Output=%s "
                        + "SixEyes=%s Reinforce=%s Drain=%s CD=%.1fs ParryCD=%.1fs "
                        + "Reader=%d SilentCD=%.1fs ChantCD=%.1fs Always=%s Ethereal=%.1fs",
                magic.getMana(), maxMana(player),
                remaining(state, "shield_cooldown_until", now),
                state.m_128457_("shield_hp"), criticalActive, outputActive,
                sixEyes, state.m_128471_("reinforcement_active"),
                state.m_128471_("reinforcement_active") ? "6%/s" : "off",
                remaining(state, "reinforcement_cooldown_until", now),
                remaining(state, "parry_cooldown_until", now),
                state.m_128451_("reader_primed"),
                remaining(state, "silent_cooldown_until", now),
                remaining(state, "chant_cooldown_until", now),
                skills.alwaysReady() > 0 && !state.m_128471_("always_ready_consumed_full") && isFullMana(player),
                remaining(state, "ethereal_until", now))), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] IronAttrs manaRegen=%.3f spellPower=%.3f spellResist=%.3f "
                        + "castingMove=%.3f activeSpellCDs=%d",
                player.m_21133_(AttributeRegistry.MANA_REGEN.get()),
                player.m_21133_(AttributeRegistry.SPELL_POWER.get()),
                player.m_21133_(AttributeRegistry.SPELL_RESIST.get()),
                player.m_21133_(AttributeRegistry.CASTING_MOVESPEED.get()),
                magic.getPlayerCooldowns().getSpellCooldowns().values().stream()
                        .filter(cooldown -> cooldown.getCooldownRemaining() > 0)
                        .count())), false);
        return 1;
    }

    /**
     * Clears transient state and cooldowns but keeps the skill tree, then marks skills dirty for a
     * rebuild.
     */
    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        clearTemporary(player, true);
        MageSkills.markDirty(player);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Mage temporary state and cooldowns reset."), false);
        return 1;
    }

    /**
     * The tree progression is cleared before runtime state, and the dirty mark then makes the next
     * read pick up the empty tree.
     */
    private static int resetProgression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        MageTreeDefinition.INSTANCE.clearProgression(player);
        clearTemporary(player, true);
        MageSkills.markDirty(player);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Mage progression and runtime reset."), false);
        return 1;
    }

    /**
     * Seconds left on a timer, never negative. An end tick of 1180 at now 1000 gives 180 ticks,
     * which is 9.0 s.
     */
    private static double remaining(CompoundTag state, String key, long now) {
        return Math.max(0L, state.m_128454_(key) - now) / 20.0;
    }

    /**
     * An immutable record of one cast: spell id, charged cost, reader mode (0 none, 1 silent, 2
     * chant), cast tick and expiry tick. Code in this class reads the fields directly as well as
     * through the accessors.
     */
    private static final class RecentCast {
        private final String spellId;

        private final int finalManaCost;

        private final int readerMode;

        private final long castAt;

        private final long expiresAt;

        private RecentCast(String spellId, int finalManaCost, int readerMode, long castAt, long expiresAt) {
            this.spellId = spellId;
            this.finalManaCost = finalManaCost;
            this.readerMode = readerMode;
            this.castAt = castAt;
            this.expiresAt = expiresAt;
        }

        public String spellId() {
            return spellId;
        }

        public int finalManaCost() {
            return finalManaCost;
        }

        public int readerMode() {
            return readerMode;
        }

        public long castAt() {
            return castAt;
        }

        public long expiresAt() {
            return expiresAt;
        }
    }

    /**
     * A one-shot heal scaling for a target: the caster whose cleanup removes it, the reader mode
     * that picks the multiplier, and the game tick after which it no longer applies.
     */
    private static final class PendingHeal {
        private final UUID casterId;

        private final int mode;

        private final long expiresAt;

        private PendingHeal(UUID casterId, int mode, long expiresAt) {
            this.casterId = casterId;
            this.mode = mode;
            this.expiresAt = expiresAt;
        }

        public UUID casterId() {
            return casterId;
        }

        public int mode() {
            return mode;
        }

        public long expiresAt() {
            return expiresAt;
        }
    }
}
