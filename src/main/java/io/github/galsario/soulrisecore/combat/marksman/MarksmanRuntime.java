/*
 * Applies the Marksman class's combat rules on the server by reacting to Forge events. Eligible
 * hits get percentage bonuses, armor penetration, target effects and timed buffs, and every
 * per-player timer and cooldown is stored as an absolute ClassRuntimeClock tick in the tag that
 * MarksmanState returns. LivingHurtEvent, and handleDirectChakramHit for chakram hits, scale the
 * damage in modifyEligibleHit. LivingDamageEvent then delays a damaged player's Focus recharge and
 * turns recorded chakram hits into delayed Blade Dance follow-ups held in an in-memory queue. Each
 * player tick expires windows, fires due follow-ups, refreshes two attribute modifiers and pushes
 * a HUD snapshot, while login, logout, death, travel, specialization change and commands clear
 * transient state.
 */
package io.github.galsario.soulrisecore.combat.marksman;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.hud.ClassHudSync;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Every handler is static and registered on the Forge bus through this annotation; the only shared
 * mutable data are the two static collections below.
 */
@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MarksmanRuntime {
    /**
     * Entity tag compared with the root skill each tick; a mismatch forces a skill refresh, and
     * the tag also gates Focus restarts after an interrupted Hail window.
     */
    private static final String CLASS_TAG = "soulrise_ranger";
    /**
     * Persistent-data flag set on a projectile once its Hail boost is applied, so a projectile
     * joining a level again is not boosted twice.
     */
    private static final String HAIL_VELOCITY_MARKER = "SoulRiseHailVelocity";
    /**
     * Focus recharge with no Faster Focus rank; ranks 1 to 3 shorten it to 50, 40 and 26 ticks.
     */
    private static final long BASE_FOCUS_TICKS = 60L;
    /**
     * Length of the window Focus opens for Hail, during which every eligible hit counts as
     * focused.
     */
    private static final long HAIL_DURATION_TICKS = 60L;
    /**
     * Retreat can fire again no sooner than this many ticks after it fires.
     */
    private static final long RETREAT_COOLDOWN_TICKS = 120L;
    /**
     * Minimum gap between two Blade Dance follow-ups from the same attacker.
     */
    private static final long BLADE_COOLDOWN_TICKS = 60L;
    /**
     * Cap on the charge handed back in onArrowLoose, so the Hail speed-up never reports more than
     * a full draw.
     */
    private static final int VANILLA_BOW_FULL_CHARGE_TICKS = 20;

    /**
     * Fixed ids let setModifier find and replace its own modifiers instead of stacking new ones.
     */
    private static final UUID RETREAT_MOVE_UUID = UUID.fromString("b2384948-1cb4-4c45-945c-55821729f764");
    private static final UUID WIND_MOVE_UUID = UUID.fromString("5ce12a9e-d859-4707-86eb-63e7d830c215");

    /**
     * Damage type for Blade Dance follow-ups; sources of this type are skipped by both damage
     * handlers, so a follow-up is never boosted and never queues another follow-up.
     */
    private static final ResourceKey<DamageType> BLADE_FOLLOWUP = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("soulrise_core", "blade_dance_followup")
    );

    /**
     * Chakram damage sources recorded at hurt time and removed when the same source reaches
     * onDamageResolved. Weak keys let entries whose damage never resolves drop out once the source
     * is no longer referenced, and the synchronized map guards concurrent access.
     */
    private static final Set<DamageSource> CHAKRAM_SOURCES = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    /**
     * Queued follow-ups keyed by attacker UUID; held in memory only and emptied on logout, travel,
     * specialization change, temporary clears and server stop.
     */
    private static final Map<UUID, List<PendingBladeHit>> PENDING_BLADE_HITS = new HashMap<>();

    private MarksmanRuntime() {
    }

    /**
     * The clock version is checked first so stale timestamps are wiped before anything below reads
     * them; losing the root skill clears everything, cooldowns included.
     */
    public static void onSkillsChanged(ServerPlayer player, MarksmanSkills.Snapshot previous, MarksmanSkills.Snapshot current, boolean initial) {
        ensureTickClock(player);
        CompoundTag state = MarksmanState.get(player);
        if (!current.root()) {
            clearTemporary(player, true);
            return;
        }
        long now = ClassRuntimeClock.now(player);
        // Focus starts recharging when it has no positive ready tick or was just learned; on an
        // initial snapshot an existing ready tick is kept.
        if (current.focus() && (state.m_128454_("focus_ready_at") <= 0L || (!initial && !previous.focus()))) {
            startFocusRecharge(state, current, now);
        }
        // Switching specialization drops Hail, Wind, Blade and specialization-cooldown state so
        // the new one starts without the old timers.
        if (!initial && previous.specialization() != current.specialization()) {
            clearSpecializationState(player);
        }
        updateModifiers(player, current, now);
    }

    /**
     * Skips canceled or zero-damage events and players without the root skill, records the source
     * so onDamageResolved can trigger Blade Dance, then applies hit bonuses with ranged false,
     * which leaves out Aim, Weak Spot and knockback but keeps Focus, specialization, Retreat and
     * Wind.
     */
    public static void handleDirectChakramHit(ServerPlayer player, LivingEntity target, LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0f || !MarksmanSkills.get(player).root()) return;
        CHAKRAM_SOURCES.add(event.getSource());
        modifyEligibleHit(player, target, event, false, true);
    }

    /**
     * Lets other code recognise Blade Dance follow-up damage.
     */
    public static boolean isInternalDamage(DamageSource source) {
        return isBladeFollowup(source);
    }

    /**
     * Lowest priority means other handlers have already adjusted or canceled the event before
     * bonuses multiply the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0f) return;
        // Only damage caused by a server player to some other entity qualifies; the
        // DamageTypes.f_268440_ type and Blade Dance follow-ups are excluded.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || event.getEntity() == player || event.getSource().m_276093_(DamageTypes.f_268440_) || isBladeFollowup(event.getSource())) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Further limited to sources that pass isPhysicalRanged, which requires an arrow or
        // firework rocket.
        if (!isPhysicalRanged(event.getSource(), player)) {
            return;
        }
        modifyEligibleHit(player, target, event, true, false);
    }

    /**
     * Each feature reads its own cooldown key, and all bonuses add up in percent before a single
     * multiplication: Heavy Shot rank 2 (35) plus Weak Spot rank 1 (5) plus Sharpshooter (55)
     * gives 95, so 10 damage becomes 19.5 before any penetration step.
     */
    private static void modifyEligibleHit(ServerPlayer player, LivingEntity target, LivingHurtEvent event, boolean ranged, boolean chakram) {
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        if (!skills.root()) return;
        CompoundTag state = MarksmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        // Expiring the aim mark and any finished Hail window first keeps the checks below from
        // seeing stale windows.
        normalizeExpiredState(state, skills, now);

        float bonusPercent = 0f;
        float armorPenetration = 0f;
        boolean focusApplied = false;
        // An open Hail window makes every hit focused without consuming a Focus charge.
        boolean hailActive = skills.specialization() == MarksmanSkills.Specialization.HAIL && state.m_128454_("hail_until") > now;
        // A ready tick of 0 means Focus is not charging, so the tick must be positive as well as
        // reached.
        boolean focusReady = skills.focus() && state.m_128454_("focus_ready_at") > 0L && state.m_128454_("focus_ready_at") <= now;
        if (hailActive) {
            focusApplied = true;
        } else if (focusReady) {
            focusApplied = true;
            // With Hail off cooldown, the Focus charge opens a Hail window instead of recharging
            // at once. The ready tick is removed, and hail_recharge_pending makes
            // normalizeExpiredState start the recharge when the window ends. While Hail is cooling
            // down, Focus is simply spent and recharges.
            if (skills.specialization() == MarksmanSkills.Specialization.HAIL && state.m_128454_("spec_cooldown_until") <= now) {
                state.m_128356_("hail_until", now + HAIL_DURATION_TICKS);
                state.m_128379_("hail_recharge_pending", true);
                state.m_128356_("spec_cooldown_until", now + specializationCooldown(skills));
                state.m_128473_("focus_ready_at");
            } else {
                startFocusRecharge(state, skills, now);
            }
        }
        if (focusApplied) {
            bonusPercent += totalFocusBonusPercent(skills);
            // Sharpshooter adds 55 percent, at least 0.6 penetration and a 120-tick effect on the
            // target. It then starts the specialization cooldown of 180 ticks, or 120 with
            // mastery.
            if (skills.specialization() == MarksmanSkills.Specialization.SHARPSHOOTER && state.m_128454_("spec_cooldown_until") <= now) {
                bonusPercent += 55f;
                armorPenetration = Math.max(armorPenetration, 0.6f);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, true, true));
                state.m_128356_("spec_cooldown_until", now + specializationCooldown(skills));
            }
        }

        // The first ranged hit with no live mark marks that target for 100 ticks. A hit on the
        // same target inside the window adds 40 percent (60 at rank 2), clears the mark and starts
        // a 120-tick cooldown. Hits on other targets while the mark is live change nothing and do
        // not move it.
        if (ranged && skills.aiming() > 0 && state.m_128454_("aim_cooldown_until") <= now) {
            String marked = state.m_128461_("aim_target");
            if (!marked.isEmpty() && state.m_128454_("aim_until") > now) {
                if (marked.equals(target.m_20148_().toString())) {
                    bonusPercent += skills.aiming() >= 2 ? 60f : 40f;
                    clearAimMark(state);
                    state.m_128356_("aim_cooldown_until", now + 120L);
                }
            } else {
                state.m_128359_("aim_target", target.m_20148_().toString());
                state.m_128356_("aim_until", now + 100L);
            }
        }

        // Weak Spot gives 0.5 penetration, or 1.0 at rank 2, at most once per 120 or 80 ticks;
        // Math.max keeps the larger of this value and Sharpshooter's 0.6.
        if (ranged && skills.weakSpot() > 0 && state.m_128454_("weak_spot_cooldown_until") <= now) {
            armorPenetration = Math.max(armorPenetration, skills.weakSpot() >= 2 ? 1.0f : 0.5f);
            state.m_128356_("weak_spot_cooldown_until", now + (skills.weakSpot() >= 2 ? 80L : 120L));
        }

        // Knockback plus a 30-tick effect at amplifier 4 on the target, once per 200 ticks, or 120
        // at rank 2.
        if (ranged && skills.getOutOfHere() > 0 && state.m_128454_("knockback_cooldown_until") <= now) {
            applyKnockback(player, target, event.getSource());
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4, false, true, true));
            state.m_128356_("knockback_cooldown_until", now + (skills.getOutOfHere() >= 2 ? 120L : 200L));
        }

        // Retreat fires on any eligible hit, ranged or chakram, when m_20280_ to the target is at
        // most 36.0. It opens a 40-tick window read by updateModifiers, and ranks 2 and 3 also put
        // a 40- or 60-tick effect on the target.
        if (skills.retreat() > 0 && player.m_20280_(target) <= 36.0D && state.m_128454_("retreat_cooldown_until") <= now) {
            state.m_128356_("retreat_cooldown_until", now + RETREAT_COOLDOWN_TICKS);
            state.m_128356_("retreat_until", now + 40L);
            if (skills.retreat() >= 2) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, skills.retreat() >= 3 ? 60 : 40, 0, false, true, true));
            }
        }

        // Wind fires on any eligible hit once per specialization cooldown (240 ticks, 160 with
        // mastery). It opens an 80-tick window for the Wind modifier and grants 4 temporary
        // health.
        if (skills.specialization() == MarksmanSkills.Specialization.WIND && state.m_128454_("spec_cooldown_until") <= now) {
            state.m_128356_("spec_cooldown_until", now + specializationCooldown(skills));
            state.m_128356_("wind_until", now + 80L);
            grantTemporaryHp(player, state, now, 4.0f);
        }

        // Percent bonuses scale the incoming amount; penetration then raises that amount so the
        // later armor step removes less, leaving the target's armor untouched.
        float amount = event.getAmount() * (1.0f + bonusPercent / 100.0f);
        if (armorPenetration > 0.0f) {
            amount = preArmorAmountForPenetration(target, amount, armorPenetration);
        }
        event.setAmount(Math.max(0.0f, amount));
        // Modifiers are refreshed at once, so a Retreat or Wind window opened by this hit applies
        // before the next tick.
        updateModifiers(player, skills, now);
    }

    /**
     * Canceled events return immediately, so canceled damage neither delays Focus nor triggers
     * Blade Dance.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamageResolved(LivingDamageEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0f || isBladeFollowup(event.getSource())) return;
        // Damage to a Focus player from anything other than that player pushes a still-charging
        // Focus back by up to 20 ticks per hit and 40 per charge. With 30 already added, the next
        // hit adds min(20, 10) = 10, and later hits add nothing.
        if (event.getEntity() instanceof ServerPlayer victim && MarksmanSkills.get(victim).focus()) {
            CompoundTag state = MarksmanState.get(victim);
            long now = ClassRuntimeClock.now(victim);
            long readyAt = state.m_128454_("focus_ready_at");
            int delayed = state.m_128451_("focus_delay");
            if (readyAt > now && delayed < 40 && event.getSource().m_7639_() != victim) {
                int add = Math.min(20, 40 - delayed);
                state.m_128356_("focus_ready_at", readyAt + add);
                state.m_128405_("focus_delay", delayed + add);
            }
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || event.getEntity() == attacker) return;
        // Blade Dance needs a source recorded by handleDirectChakramHit; removing it here makes
        // each recorded source fire at most once.
        if (!CHAKRAM_SOURCES.remove(event.getSource())) return;
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(attacker);
        CompoundTag state = MarksmanState.get(attacker);
        long now = ClassRuntimeClock.now(attacker);
        if (skills.specialization() != MarksmanSkills.Specialization.BLADE_DANCE || state.m_128454_("blade_cooldown_until") > now) return;
        state.m_128356_("blade_cooldown_until", now + BLADE_COOLDOWN_TICKS);
        // The follow-up is 40 percent, or 70 with mastery, of the amount as resolved here after
        // reductions. It is due 7 ticks later and gated by the 60-tick cooldown: 10 resolved
        // damage with mastery queues 7.0.
        float fraction = skills.specializationMastery() > 0 ? 0.70f : 0.40f;
        queueBladeHit(attacker, event.getEntity(), event.getAmount() * fraction, now + 7L);
    }

    /**
     * Server-side only, this speeds up arrows and firework rockets shot by a Hail player by a
     * factor of 1.30; the marker check stops a second boost when the same projectile joins a level
     * again.
     */
    @SubscribeEvent
    public static void onProjectileJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Projectile projectile)) return;
        if (!(projectile instanceof AbstractArrow) && !(projectile instanceof FireworkRocketEntity)) return;
        if (!(projectile.m_19749_() instanceof ServerPlayer player)) return;
        if (projectile.getPersistentData().m_128471_(HAIL_VELOCITY_MARKER)) return;
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        if (skills.specialization() != MarksmanSkills.Specialization.HAIL) return;
        projectile.getPersistentData().m_128379_(HAIL_VELOCITY_MARKER, true);
        projectile.m_20256_(projectile.m_20184_().m_82490_(1.30D));
        projectile.f_19812_ = true;
    }

    /**
     * For Hail, the bow charge is scaled by 1.5, rounded and capped at 20: a charge of 10 becomes
     * 15, while 14 would give 21 and is capped to 20. Negative charges become 0.
     */
    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getBow().m_41720_() instanceof BowItem)) return;
        if (MarksmanSkills.get(player).specialization() != MarksmanSkills.Specialization.HAIL) return;
        int accelerated = Math.round(Math.max(0, event.getCharge()) * 1.50f);
        event.setCharge(Math.min(VANILLA_BOW_FULL_CHARGE_TICKS, accelerated));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per server player per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        boolean classTag = player.m_19880_().contains(CLASS_TAG);
        // When the class tag and the cached root flag disagree, the snapshot is marked dirty and
        // fetched again so this tick uses fresh skills.
        if (skills.root() != classTag) {
            MarksmanSkills.markDirty(player);
            skills = MarksmanSkills.get(player);
        }
        long now = ClassRuntimeClock.now(player);
        // Queued follow-ups fire before the root check, so hits already queued still land after
        // the root skill is lost.
        tickBladeHits(player, now);
        if (!skills.root()) return;
        CompoundTag state = MarksmanState.get(player);
        normalizeExpiredState(state, skills, now);
        // Reconciling first charges absorbed damage to the Wind grant, so an expired grant removes
        // only what is left of it.
        reconcileTemporaryHp(player, state);
        if (state.m_128454_("wind_hp_until") > 0L && state.m_128454_("wind_hp_until") <= now) {
            removeTemporaryHp(player, state);
        }
        updateModifiers(player, skills, now);
        ClassHudSync.sync(player, buildHudSnapshot(player, skills));
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Death clears transient state but keeps cooldowns, and Focus restarts a full recharge
        // with a zeroed delay counter.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        clearTemporary(player, false);
        if (skills.focus()) {
            CompoundTag state = MarksmanState.get(player);
            state.m_128473_("focus_ready_at");
            state.m_128473_("focus_delay");
            startFocusRecharge(state, skills, ClassRuntimeClock.now(player));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Windows and queued hits are cleared before the skills are marked dirty, so the next get
        // rebuilds the snapshot from a clean state.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        clearTransientForTravel(player);
        MarksmanSkills.markDirty(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Drops this player's cached skills, queue and HUD entry so the static maps hold nothing
        // for offline players.
        clearTransientForTravel(player);
        MarksmanSkills.remove(player);
        PENDING_BLADE_HITS.remove(player.m_20148_());
        ClassHudSync.remove(player);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Only marks skills dirty; the snapshot is rebuilt on the next get.
        if (event.getEntity() instanceof ServerPlayer player) MarksmanSkills.markDirty(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) MarksmanSkills.markDirty(player);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        clearTransientForTravel(player);
        MarksmanSkills.markDirty(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A sync for one player refreshes that player only; with no player the whole player list
        // is marked dirty.
        if (event.getPlayer() != null) MarksmanSkills.markDirty(event.getPlayer());
        else MarksmanSkills.markAllDirty(event.getPlayerList().m_11314_());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent ignored) {
        // Empties every static cache so nothing carries into a later server in the same process.
        MarksmanSkills.clear();
        PENDING_BLADE_HITS.clear();
        CHAKRAM_SOURCES.clear();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Clears an aim mark whose window has passed. A finished Hail window with a pending recharge
     * restarts Focus from now: a window ending at tick 1060 seen at tick 1062 gives a ready tick
     * of 1122 with no Faster Focus.
     */
    private static void normalizeExpiredState(CompoundTag state, MarksmanSkills.Snapshot skills, long now) {
        if (state.m_128454_("aim_until") > 0L && state.m_128454_("aim_until") <= now) {
            clearAimMark(state);
        }
        if (state.m_128471_("hail_recharge_pending") && state.m_128454_("hail_until") <= now) {
            state.m_128473_("hail_until");
            state.m_128473_("hail_recharge_pending");
            startFocusRecharge(state, skills, now);
        }
    }

    /**
     * Sets an absolute ready tick and zeroes the delay counter, so each charge may again be
     * delayed by up to 40 ticks.
     */
    private static void startFocusRecharge(CompoundTag state, MarksmanSkills.Snapshot skills, long now) {
        state.m_128356_("focus_ready_at", now + focusRechargeTicks(skills));
        state.m_128405_("focus_delay", 0);
    }

    private static long focusRechargeTicks(MarksmanSkills.Snapshot skills) {
        // Any rank outside 1 to 3, including 0, falls back to BASE_FOCUS_TICKS.
        return switch (skills.fasterFocus()) {
            case 1 -> 50L;
            case 2 -> 40L;
            case 3 -> 26L;
            default -> BASE_FOCUS_TICKS;
        };
    }

    private static int focusBonusPercent(MarksmanSkills.Snapshot skills) {
        // Rank 0 and any unlisted rank give the base 20 percent.
        return switch (skills.heavyShot()) {
            case 1 -> 25;
            case 2 -> 35;
            case 3 -> 50;
            default -> 20;
        };
    }

    private static int weakSpotFocusBonusPercent(MarksmanSkills.Snapshot skills) {
        // Weak Spot adds to the Focus bonus only at ranks 1 and 2.
        return switch (skills.weakSpot()) {
            case 1 -> 5;
            case 2 -> 15;
            default -> 0;
        };
    }

    private static int totalFocusBonusPercent(MarksmanSkills.Snapshot skills) {
        return focusBonusPercent(skills) + weakSpotFocusBonusPercent(skills);
    }

    /**
     * Blade Dance, and any other unlisted specialization, gets 0 here because Blade Dance keeps
     * its own cooldown key.
     */
    private static long specializationCooldown(MarksmanSkills.Snapshot skills) {
        boolean mastery = skills.specializationMastery() > 0;
        return switch (skills.specialization()) {
            case SHARPSHOOTER -> mastery ? 120L : 180L;
            case WIND -> mastery ? 160L : 240L;
            case HAIL -> mastery ? 120L : 180L;
            default -> 0L;
        };
    }

    private static void clearAimMark(CompoundTag state) {
        state.m_128473_("aim_target");
        state.m_128473_("aim_until");
    }

    private static boolean isPhysicalRanged(DamageSource source, ServerPlayer owner) {
        // Requires the DamageTypeTags.f_268524_ tag, this player as the causing entity, and an
        // arrow or firework rocket as the direct entity.
        if (!source.m_269533_(DamageTypeTags.f_268524_) || source.m_7639_() != owner) return false;
        Entity direct = source.m_7640_();
        return direct instanceof AbstractArrow || direct instanceof FireworkRocketEntity;
    }

    private static void applyKnockback(ServerPlayer player, LivingEntity target, DamageSource source) {
        // Pushes along the projectile's motion, or away from the player when there is no
        // projectile.
        Vec3 direction = source.m_7640_() instanceof Projectile projectile ? projectile.m_20184_() : target.m_20182_().m_82546_(player.m_20182_());
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // A near-vertical projectile motion, with horizontal length under 1.0E-4, falls back to
        // the player-to-target offset.
        if (horizontal < 1.0E-4D) direction = target.m_20182_().m_82546_(player.m_20182_());
        // The ratios are negated so that, after Forge listeners adjust them, subtracting the
        // impulse moves the target along the direction. Direction (1, 0, 0) gives ratio X of -1
        // and an impulse of -1.75, so X velocity becomes half the old value plus 1.75.
        LivingKnockBackEvent knockback = ForgeHooks.onLivingKnockBack(target, 1.75f, -direction.f_82479_, -direction.f_82481_);
        if (knockback.isCanceled() || knockback.getStrength() <= 0f) return;
        Vec3 impulse = new Vec3(knockback.getRatioX(), 0.0D, knockback.getRatioZ()).m_82541_().m_82490_(knockback.getStrength());
        // Skips the push when listeners left a near-zero ratio vector.
        if (impulse.m_82556_() < 1.0E-8D) return;
        Vec3 current = target.m_20184_();
        target.f_19812_ = true;
        // Existing velocity is halved before the impulse. Vertical lift is capped at 0.40 and
        // added only when m_20096_ holds; otherwise vertical velocity is kept.
        target.m_20334_(current.f_82479_ / 2.0D - impulse.f_82479_, target.m_20096_() ? Math.min(0.40D, current.f_82480_ / 2.0D + knockback.getStrength()) : current.f_82480_, current.f_82481_ / 2.0D - impulse.f_82481_);
    }

    /**
     * Finds the damage that, run through CombatRules.m_19272_ at full armor, gives what the given
     * amount gives with armor cut by the penetration share. For example, 0.6 penetration against
     * armor 10 aims at the result for armor 4. The function is assumed to rise with the amount,
     * which makes bisection valid.
     */
    private static float preArmorAmountForPenetration(LivingEntity target, float amount, float penetration) {
        float armor = Math.max(0.0f, target.m_21230_());
        // With no armor or no penetration there is nothing to compensate.
        if (armor <= 0.0f || penetration <= 0.0f) return amount;
        float toughness = (float) Math.max(0.0D, target.m_21133_(Attributes.f_22285_));
        float desired = CombatRules.m_19272_(amount, armor * (1.0f - Math.min(1.0f, penetration)), toughness);
        float low = amount;
        // High starts at the larger of the amount and the target value, then doubles until it
        // reaches the target or the cap of amount*64+1024, which keeps the search finite.
        float high = Math.max(amount, desired);
        while (CombatRules.m_19272_(high, armor, toughness) < desired && high < amount * 64.0f + 1024.0f) high *= 2.0f;
        // Sixteen halving steps narrow the interval; returning high keeps the result at or above
        // the target unless the cap stopped the doubling.
        for (int i = 0; i < 16; i++) {
            float middle = (low + high) * 0.5f;
            if (CombatRules.m_19272_(middle, armor, toughness) < desired) low = middle;
            else high = middle;
        }
        return high;
    }

    /**
     * Keeps at most eight follow-ups per attacker and drops the oldest when full. The attacker's
     * level key and the target's UUID are stored instead of the entity, so the hit is resolved
     * later by lookup.
     */
    private static void queueBladeHit(ServerPlayer attacker, LivingEntity target, float damage, long due) {
        if (damage <= 0f) return;
        List<PendingBladeHit> queue = PENDING_BLADE_HITS.computeIfAbsent(attacker.m_20148_(), ignored -> new ArrayList<>());
        if (queue.size() >= 8) queue.remove(0);
        queue.add(new PendingBladeHit(attacker.m_284548_().m_46472_(), target.m_20148_(), due, damage));
    }

    /**
     * Walks the queue backwards so removals do not shift entries still to be visited. Due hits are
     * removed whether or not they land; a missing level, or a target that is gone or not alive,
     * simply drops the hit.
     */
    private static void tickBladeHits(ServerPlayer attacker, long now) {
        List<PendingBladeHit> queue = PENDING_BLADE_HITS.get(attacker.m_20148_());
        if (queue == null) return;
        for (int i = queue.size() - 1; i >= 0; i--) {
            PendingBladeHit pending = queue.get(i);
            if (pending.due() > now) continue;
            queue.remove(i);
            ServerLevel level = attacker.f_8924_.m_129880_(pending.dimension());
            if (level == null) continue;
            Entity entity = level.m_8791_(pending.target());
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                target.m_6469_(bladeFollowupSource(attacker), pending.damage());
            }
        }
        // An emptied queue also removes its map entry.
        if (queue.isEmpty()) PENDING_BLADE_HITS.remove(attacker.m_20148_());
    }

    /**
     * The attacker is both direct and causing entity, so the follow-up is credited to the player;
     * the type is looked up in the registry each time.
     */
    private static DamageSource bladeFollowupSource(ServerPlayer player) {
        Holder<DamageType> type = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(BLADE_FOLLOWUP);
        return new DamageSource(type, player, player);
    }

    private static boolean isBladeFollowup(DamageSource source) {
        return source.m_269150_().m_203565_(BLADE_FOLLOWUP);
    }

    /**
     * Replaces any earlier Wind grant instead of stacking: the old grant is reconciled and
     * removed, then the amount is added to the current pool. wind_absorption_total records the
     * pool right after the grant, so later losses can be charged against it.
     */
    private static void grantTemporaryHp(ServerPlayer player, CompoundTag state, long now, float amount) {
        reconcileTemporaryHp(player, state);
        removeTemporaryHp(player, state);
        float total = Math.max(0.0f, player.m_6103_()) + amount;
        player.m_7911_(total);
        state.m_128350_("wind_hp", amount);
        state.m_128350_("wind_absorption_total", total);
        state.m_128356_("wind_hp_until", now + 80L);
    }

    /**
     * Charges any drop in the pool since the last record to the Wind grant first. With 4 granted
     * on top of 2 the total is 6; if the pool later reads 3, the grant keeps 4 - 3 = 1. Gains are
     * not credited to the grant, and the current pool is recorded.
     */
    private static void reconcileTemporaryHp(ServerPlayer player, CompoundTag state) {
        float own = Math.max(0.0f, state.m_128457_("wind_hp"));
        if (own <= 0.0f) return;
        float previousTotal = Math.max(0.0f, state.m_128457_("wind_absorption_total"));
        float currentTotal = Math.max(0.0f, player.m_6103_());
        if (currentTotal < previousTotal) own = Math.max(0.0f, own - (previousTotal - currentTotal));
        // Remainders at or below 0.001 count as used up.
        if (own <= 0.001f) state.m_128473_("wind_hp");
        else state.m_128350_("wind_hp", own);
        state.m_128350_("wind_absorption_total", currentTotal);
    }

    /**
     * Takes back only what remains of the grant, never going below zero, then clears all three
     * keys: with 1 left of a pool of 3, the pool becomes 2.
     */
    private static void removeTemporaryHp(ServerPlayer player, CompoundTag state) {
        reconcileTemporaryHp(player, state);
        float own = Math.max(0.0f, state.m_128457_("wind_hp"));
        if (own > 0.0f) player.m_7911_(Math.max(0.0f, player.m_6103_() - own));
        state.m_128473_("wind_hp");
        state.m_128473_("wind_hp_until");
        state.m_128473_("wind_absorption_total");
    }

    /**
     * Retreat gives 0.20 (0.40 at rank 3) and Wind 0.40, both as MULTIPLY_TOTAL while their
     * windows are open; a closed window passes 0, which setModifier turns into removal.
     */
    private static void updateModifiers(ServerPlayer player, MarksmanSkills.Snapshot skills, long now) {
        CompoundTag state = MarksmanState.get(player);
        double retreat = state.m_128454_("retreat_until") > now ? (skills.retreat() >= 3 ? 0.40D : 0.20D) : 0.0D;
        setModifier(player, Attributes.f_22279_, RETREAT_MOVE_UUID, "soulrise_marksman_retreat", retreat, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22279_, WIND_MOVE_UUID, "soulrise_marksman_wind", state.m_128454_("wind_until") > now ? 0.40D : 0.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * An amount of zero removes the modifier, and an identical amount and operation leave it in
     * place so it is not re-added every tick. Anything else replaces the old modifier that has the
     * same id.
     */
    private static void setModifier(ServerPlayer player, Attribute attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier old = instance.m_22111_(id);
        if (amount == 0.0D) {
            if (old != null) instance.m_22120_(id);
            return;
        }
        if (old != null && Double.compare(old.m_22218_(), amount) == 0 && old.m_22217_() == operation) return;
        if (old != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) instance.m_22120_(id);
    }

    /**
     * Clears specialization timers, the aim mark, the Wind grant and queued follow-ups; Focus,
     * Retreat, Weak Spot and knockback timers are kept.
     */
    private static void clearSpecializationState(ServerPlayer player) {
        CompoundTag state = MarksmanState.get(player);
        state.m_128473_("hail_until");
        state.m_128473_("hail_recharge_pending");
        state.m_128473_("spec_cooldown_until");
        state.m_128473_("wind_until");
        state.m_128473_("blade_cooldown_until");
        clearAimMark(state);
        removeTemporaryHp(player, state);
        PENDING_BLADE_HITS.remove(player.m_20148_());
    }

    /**
     * Drops windows, the aim mark, the Wind grant, both modifiers and queued follow-ups, but keeps
     * cooldowns.
     */
    private static void clearTransientForTravel(ServerPlayer player) {
        CompoundTag state = MarksmanState.get(player);
        boolean interruptedHail = state.m_128471_("hail_recharge_pending");
        removeTemporaryHp(player, state);
        state.m_128473_("hail_until");
        state.m_128473_("hail_recharge_pending");
        state.m_128473_("retreat_until");
        state.m_128473_("wind_until");
        clearAimMark(state);
        removeModifier(player, Attributes.f_22279_, RETREAT_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, WIND_MOVE_UUID);
        PENDING_BLADE_HITS.remove(player.m_20148_());
        // A Hail window cut short leaves Focus without a ready tick, so a recharge starts when the
        // player still has the class tag.
        if (interruptedHail && player.m_19880_().contains(CLASS_TAG)) {
            startFocusRecharge(state, MarksmanSkills.get(player), ClassRuntimeClock.now(player));
        }
    }

    /**
     * With clearCooldowns false, as on death, a cut Hail window restarts Focus as in
     * clearTransientForTravel; the rest of the tag clearing is delegated to
     * MarksmanState.clearTemporary.
     */
    private static void clearTemporary(ServerPlayer player, boolean clearCooldowns) {
        CompoundTag state = MarksmanState.get(player);
        boolean interruptedHail = !clearCooldowns && state.m_128471_("hail_recharge_pending");
        removeTemporaryHp(player, state);
        MarksmanState.clearTemporary(state, clearCooldowns);
        removeModifier(player, Attributes.f_22279_, RETREAT_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, WIND_MOVE_UUID);
        PENDING_BLADE_HITS.remove(player.m_20148_());
        if (interruptedHail && player.m_19880_().contains(CLASS_TAG)) {
            startFocusRecharge(state, MarksmanSkills.get(player), ClassRuntimeClock.now(player));
        }
        // The HUD is emptied after the state is cleared.
        ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
    }

    public static void clearForProgressionReset(ServerPlayer player) {
        // Full clear, cooldowns included, for callers that reset progression.
        clearTemporary(player, true);
    }

    private static void ensureTickClock(ServerPlayer player) {
        CompoundTag state = MarksmanState.get(player);
        // A stored clock_version other than ClassRuntimeClock.VERSION means the ticks were written
        // under a different clock version, so everything is wiped and the new version is stamped.
        if (state.m_128451_("clock_version") == ClassRuntimeClock.VERSION) return;
        clearTemporary(player, true);
        // The state is fetched again after clearTemporary, so the version is written into the tag
        // MarksmanState returns now.
        state = MarksmanState.get(player);
        state.m_128405_("clock_version", ClassRuntimeClock.VERSION);
    }

    private static ClassHudSnapshot buildHudSnapshot(ServerPlayer player, MarksmanSkills.Snapshot skills) {
        CompoundTag state = MarksmanState.get(player);

        // Blade Dance reports its own cooldown in the specialization slot.
        long specializationCooldown = (skills.specialization() == MarksmanSkills.Specialization.BLADE_DANCE)
                ? state.m_128454_("blade_cooldown_until")
                : state.m_128454_("spec_cooldown_until");
        // The specialization is sent as its enum ordinal, so reordering the enum changes the
        // values sent.
        return ClassHudSnapshot.marksman(
                skills.specialization().ordinal(),
                state.m_128454_("focus_ready_at"),
                totalFocusBonusPercent(skills),
                state.m_128454_("hail_until"),
                specializationCooldown,
                state.m_128454_("wind_until"),
                state.m_128457_("wind_hp"),
                state.m_128454_("aim_until"),
                state.m_128454_("aim_cooldown_until"),
                state.m_128454_("weak_spot_cooldown_until"),
                state.m_128454_("knockback_cooldown_until")
        );
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers /soulrise_marksman with status, reset and reset_progression, gated by the
        // requires check at level 2; each subcommand acts on the command's own player.
        dispatcher.register(Commands.m_82127_("soulrise_marksman")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(ctx -> printStatus(ctx.getSource())))
                .then(Commands.m_82127_("reset").executes(ctx -> reset(ctx.getSource())))
                .then(Commands.m_82127_("reset_progression").executes(ctx -> resetProgression(ctx.getSource())))
        );
    }

    /**
     * Prints skills and tree points, then each timer as seconds left, clamped at zero. Focus shows
     * READY whenever its ready tick is at or before now, including 0.
     */
    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        CompoundTag state = MarksmanState.get(player);
        long now = ClassRuntimeClock.now(player);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] Marksman root=%s points=%d/%d/%d row1=%s row2=%d/%d/%d spec=%s row4=%d/%d/%d/%d",
                skills.root(),
                ClassTreeProgression.earnedPoints(player),
                ClassTreeProgression.spentPoints(player, MarksmanTreeDefinition.INSTANCE),
                ClassTreeProgression.availablePoints(player, MarksmanTreeDefinition.INSTANCE),
                skills.focus(), skills.fasterFocus(), skills.heavyShot(), skills.retreat(), skills.specialization(),
                skills.aiming(), skills.weakSpot(), skills.getOutOfHere(), skills.specializationMastery()
        )), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "[SoulRise] Focus=%s +%d%% delay=%d/40 RetreatCD=%.1fs Hail=%.1fs SpecCD=%.1fs BladeCD=%.1fs Aim=%.1fs AimCD=%.1fs WeakCD=%.1fs KnockCD=%.1fs WindHP=%.1f",
                state.m_128454_("focus_ready_at") <= now ? "READY" : remaining(state, "focus_ready_at", now) + "s",
                totalFocusBonusPercent(skills), state.m_128451_("focus_delay"),
                remaining(state, "retreat_cooldown_until", now), remaining(state, "hail_until", now),
                remaining(state, "spec_cooldown_until", now), remaining(state, "blade_cooldown_until", now),
                remaining(state, "aim_until", now), remaining(state, "aim_cooldown_until", now),
                remaining(state, "weak_spot_cooldown_until", now), remaining(state, "knockback_cooldown_until", now),
                state.m_128457_("wind_hp")
        )), false);
        return 1;
    }

    /**
     * Clears everything including cooldowns and rebuilds the skill snapshot; a Focus player then
     * starts a fresh charge.
     */
    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        clearTemporary(player, true);
        MarksmanSkills.markDirty(player);
        MarksmanSkills.Snapshot skills = MarksmanSkills.get(player);
        if (skills.focus()) startFocusRecharge(MarksmanState.get(player), skills, ClassRuntimeClock.now(player));
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Marksman temporary state and cooldowns reset."), false);
        return 1;
    }

    private static int resetProgression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // The reset itself is delegated to ClassTreeProgression.reset for the Marksman tree.
        ClassTreeProgression.reset(player, MarksmanTreeDefinition.INSTANCE);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Marksman progression and runtime reset."), false);
        return 1;
    }

    /**
     * Ticks left on a timer, never negative, converted to seconds by ClassRuntimeClock.seconds.
     */
    private static double remaining(CompoundTag state, String key, long now) {
        return ClassRuntimeClock.seconds(Math.max(0L, state.m_128454_(key) - now));
    }

    /**
     * A queued follow-up: the attacker's level key at queue time, the target UUID, the absolute
     * due tick and the damage to deal.
     */
    private record PendingBladeHit(ResourceKey<Level> dimension, UUID target, long due, float damage) {
    }
}
