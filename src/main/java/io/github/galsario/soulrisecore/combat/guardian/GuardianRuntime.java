/*
 * Runs the server side of the tank class's combat. Holding crouch charges a guard, and releasing
 * it once charged opens a retaliation window with a damage bonus and a cooldown. A short parry
 * window can cancel one hit, and four specializations change incoming damage, healing and team
 * armour. All per-player timers and counters live in the CompoundTag from GuardianState and are
 * compared against ClassRuntimeClock ticks, with skill ranks read from GuardianSkills snapshots.
 * Forge event handlers change the state as hits and lifecycle events arrive, and the end-of-tick
 * player handler advances guard, healing and debt, rebuilds attribute modifiers and pushes a HUD
 * snapshot. The HIGHEST and LOWEST damage handlers pass the adaptation hit count between them
 * through an identity map keyed by the event object.
 */
package io.github.galsario.soulrisecore.combat.guardian;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.ParryDamageClassifier;
import io.github.galsario.soulrisecore.combat.swordsman.SwordAttackUtil;
import io.github.galsario.soulrisecore.combat.swordsman.WindCutRuntime;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.hud.ClassHudSync;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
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

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuardianRuntime {
    /**
     * Ticks the guard must be held before it counts as ready; players with a specialization need
     * 60 ticks instead of 100.
     */
    private static final long BASE_GUARD_CHARGE_TICKS = 100L;
    private static final long SPECIALIZED_GUARD_CHARGE_TICKS = 60L;
    /**
     * Retaliation length and cooldowns used when the accumulated-absorption rank is 0; any rank
     * from 1 to 3 overrides both, including the prepared cooldown.
     */
    private static final long BASE_RETALIATION_TICKS = 100L;
    private static final long BASE_RETALIATION_CD_TICKS = 400L;
    private static final long PREPARED_RETALIATION_CD_TICKS = 300L;

    /**
     * A parry input opens a 5-tick window and starts a 180-tick cooldown, both measured from the
     * input tick.
     */
    private static final long PARRY_WINDOW_TICKS = 5L;
    private static final long PARRY_CD_TICKS = 180L;
    private static final long INPUT_DEBOUNCE_TICKS = 2L;

    /**
     * Fixed modifier ids let syncModifier find and replace the same modifier on every tick instead
     * of stacking new ones.
     */
    private static final UUID GUARD_ARMOR_UUID = UUID.fromString("11675ed8-df13-464c-b574-f9c412152e02");
    private static final UUID GUARD_SPEED_UUID = UUID.fromString("c87f7dd4-e5e1-470f-aa65-4218bd2bc87a");
    private static final UUID GUARD_ATTACK_UUID = UUID.fromString("f82e497c-89d4-4d31-a80f-5fb51eefdb23");
    /**
     * The LEGACY ids are only ever removed, in cleanupLegacy and removeModifiers, and are never
     * applied here.
     */
    private static final UUID LEGACY_INITIATIVE_SPEED_UUID = UUID.fromString("08bcba88-ab8b-428f-9053-07f2429090fc");
    private static final UUID RETALIATION_ATTACK_SPEED_UUID = UUID.fromString("54e3ae0f-c91e-43ec-8ac2-058a7b494f10");
    private static final UUID RETALIATION_ARMOR_UUID = UUID.fromString("655e7bb0-fe12-4a06-98be-4f88ab382d11");
    private static final UUID FORTIFIED_ARMOR_UUID = UUID.fromString("b130ef7b-ca13-41f7-966f-426328f62bd7");
    private static final UUID FORTIFIED_SPEED_UUID = UUID.fromString("1d17cb23-5417-4fbd-93a3-9409982f3c08");
    private static final UUID FORTIFIED_ATTACK_UUID = UUID.fromString("f855ab8a-da57-4742-bc4e-e02e1bdb4c37");
    private static final UUID LAST_WALL_SPEED_UUID = UUID.fromString("554ce767-bb8b-444b-ac52-c00f1e2d47b1");
    private static final UUID OATH_ARMOR_UUID = UUID.fromString("418b9525-91a1-464e-93a8-ff17b12e99ad");
    private static final UUID LEGACY_GUARD_ARMOR_UUID = UUID.fromString("4c6f70b2-0e7e-4a4b-a94c-8e559a5d0b21");
    private static final UUID LEGACY_GUARD_SPEED_UUID = UUID.fromString("d7f64a2b-cf1c-47c2-9fe2-bc7819bf96ba");
    private static final UUID LEGACY_GUARD_ATTACK_UUID = UUID.fromString("b930f823-5f6b-4f60-a2f0-7ecf72c48f12");
    private static final UUID LEGACY_RETALIATION_UUID = UUID.fromString("9a724b8c-6791-4706-991f-86851a532f43");

    /**
     * Key of the custom damage type used both to deal queued deferred damage and to recognise it
     * later, so that damage is not reduced, re-queued or counted as a guard hit a second time.
     */
    private static final ResourceKey<DamageType> DEFERRED_PAIN = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("soulrise_core", "deferred_pain")
    );
    /**
     * Caps on stored list sizes: adaptation evicts its least recently hit family, and deferred
     * debt merges into the last chunk once full.
     */
    private static final int MAX_ADAPTATION_FAMILIES = 16;
    private static final int MAX_DEBT_CHUNKS = 32;

    // Adaptation hit counts recorded at HIGHEST priority, consumed once the damage is resolved.
    private static final Map<LivingDamageEvent, Integer> ADAPTATION_HITS = new IdentityHashMap<>();
    /**
     * Maps an ally's UUID to the buffs granted by each guardian's UUID, so one guardian
     * re-triggering overwrites its own buff while buffs from several guardians add up. Held in
     * memory only and cleared when the server stops.
     */
    private static final Map<UUID, Map<UUID, OathBuff>> OATH_BUFFS = new HashMap<>();
    /**
     * Armour granted and the clock tick at which it stops counting.
     */
    private record OathBuff(double armor, long until) {}
    private record AdaptationResult(int hits) {}

    private GuardianRuntime() {}

    /**
     * A missing retaliation_until reads as 0, so a player who never retaliated is reported
     * inactive.
     */
    public static boolean isRetaliationActive(ServerPlayer player) {
        return GuardianSkills.get(player).root()
                && GuardianState.get(player).m_128454_("retaliation_until") > ClassRuntimeClock.now(player);
    }

    public static boolean isGuardActive(ServerPlayer player) {
        return GuardianSkills.get(player).root() && GuardianState.get(player).m_128471_("guard_active");
    }

    /**
     * Fortified counts only while retaliation is still running, even if the stored flag was left
     * set.
     */
    public static boolean isFortifiedGuardActive(ServerPlayer player) {
        return isRetaliationActive(player) && GuardianState.get(player).m_128471_("fortified_active");
    }

    public static boolean isWindCutUnlocked(ServerPlayer player) {
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        return skills.root() && skills.hasSpecialization();
    }

    /**
     * Refuses when a sword hit was recorded this tick or the tick before, or while the reserved
     * ready tick is still ahead. On success it pushes the ready tick forward by attackDelay; for
     * example, now 500 with delay 12 blocks further reservations until tick 512.
     */
    public static boolean tryReserveWindCut(ServerPlayer player, long now, long attackDelay) {
        if (!isWindCutUnlocked(player)) return false;
        CompoundTag state = GuardianState.get(player);
        if (now - state.m_128454_("last_sword_hit_tick") <= 1L
                || state.m_128454_("wind_cut_ready_tick") > now) {
            return false;
        }
        state.m_128356_("wind_cut_ready_tick", now + attackDelay);
        return true;
    }

    /**
     * Reuses the stored retaliation bonus, so a stored 25 percent gives 1.25 while the window
     * lasts and 1.0 afterwards. Unlike isRetaliationActive, this does not check the root skill.
     */
    public static double windCutDamageMultiplier(ServerPlayer player, long now) {
        CompoundTag state = GuardianState.get(player);
        return state.m_128454_("retaliation_until") > now
                ? 1.0 + state.m_128451_("retaliation_damage_percent") / 100.0 : 1.0;
    }

    /**
     * Writes the flag directly without touching modifiers; the next updateModifiers call applies
     * or removes the guard modifiers to match.
     */
    public static void setGuardActiveForDiagnostics(ServerPlayer player, boolean active) {
        if (active) GuardianState.get(player).m_128379_("guard_active", true);
        else GuardianState.get(player).m_128473_("guard_active");
    }

    /**
     * Requires the root skill, a specialization, a player able to act and a sword in the main
     * hand. Input at tick 1000 opens the window until 1005 and blocks new parries until 1180.
     */
    public static void tryStartParry(ServerPlayer player) {
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        if (!skills.root() || !skills.hasSpecialization() || !canAct(player) || !SwordAttackUtil.isSword(player.m_21205_()))
            return;
        CompoundTag state = GuardianState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (now - state.m_128454_("last_parry_input_at") < INPUT_DEBOUNCE_TICKS
                || state.m_128454_("parry_cooldown_until") > now) {
            return;
        }
        state.m_128356_("last_parry_input_at", now);
        state.m_128356_("parry_until", now + PARRY_WINDOW_TICKS);
        state.m_128356_("parry_cooldown_until", now + PARRY_CD_TICKS);
    }

    /**
     * ensureTickClock runs first because a clock version change wipes temporary state and
     * cooldowns before anything else is applied.
     */
    public static void onSkillsChanged(ServerPlayer player, GuardianSkills.Snapshot previous,
                                       GuardianSkills.Snapshot current, boolean initial) {
        ensureTickClock(player);
        cleanupLegacy(player);
        // Losing the root skill drops every temporary effect, cooldowns included, and the method
        // stops without building modifiers.
        if (!current.root()) {
            clearTemporary(player, true);
            return;
        }
        // The initial load keeps stored specialization state; only a real change of specialization
        // clears it and releases wind-cut ownership.
        if (!initial && previous.specialization() != current.specialization()) {
            clearSpecializationState(player);
            WindCutRuntime.removeOwner(player.m_20148_());
        }
        // Without any fortified rank the stored flag is dropped so updateModifiers cannot see a
        // stale fortified stance.
        if (current.fortifiedGuard() == 0) {
            GuardianState.get(player).m_128473_("fortified_active");
        }
        updateModifiers(player, current, ClassRuntimeClock.now(player));
    }

    /**
     * Runs at HIGHEST so the cancel happens before other handlers act on the attack. Only the
     * parry window and the source's parryability are checked here, and clearing parry_until means
     * a window absorbs at most one hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onParryAttack(LivingAttackEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player))
            return;
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        CompoundTag state = GuardianState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (skills.hasSpecialization() && state.m_128454_("parry_until") > now
                && ParryDamageClassifier.isParryable(event.getSource())) {
            state.m_128473_("parry_until");
            CoreNetwork.sendParrySuccess(player);
            event.setCanceled(true);
        }
    }

    /**
     * Runs at LOWEST and still returns on canceled events, so it scales the amount after other
     * handlers have changed it. Only hits where the player is both the causing and the direct
     * entity, of one specific damage type and outside the excluded tag, qualify.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)
                || event.getSource().m_7640_() != attacker
                || !event.getSource().m_276093_(DamageTypes.f_268464_)
                || event.getSource().m_269533_(DamageTypeTags.f_268524_)) return;
        GuardianSkills.Snapshot skills = GuardianSkills.get(attacker);
        CompoundTag state = GuardianState.get(attacker);
        long now = ClassRuntimeClock.now(attacker);
        // This tick is what tryReserveWindCut compares against to block a wind cut right after a
        // sword hit.
        if (skills.root() && SwordAttackUtil.isCurrentSwordAttack(attacker)) {
            state.m_128356_("last_sword_hit_tick", now);
        }
        if (skills.root() && state.m_128454_("retaliation_until") > now) {
            // Scales the hit by the stored bonus; at 40 percent a 10-point hit becomes 14.
            event.setAmount(event.getAmount()
                    * (1.0F + state.m_128451_("retaliation_damage_percent") / 100.0F));
            // The debuff flag is consumed by the first qualifying hit, so My Turn applies at most
            // once per retaliation.
            if (state.m_128471_("next_hit_debuff")) {
                state.m_128473_("next_hit_debuff");
                applyMyTurn(event.getEntity(), skills.myTurn());
            }
        }
    }

    /**
     * Runs at HIGHEST on the final damage event, so its reductions apply before other handlers and
     * before onDamageResolved sees the amount. Damage of the deferred type is skipped so that
     * queued debt does not shrink or queue new debt.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) return;
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        if (!skills.root() || isDeferredSource(event.getSource())) return;

        CompoundTag state = GuardianState.get(player);
        long now = ClassRuntimeClock.now(player);
        float amount = event.getAmount();

        // Last Wall resistance cuts 20 percent while its window lasts, except for sources in the
        // excluded tag.
        if (state.m_128454_("last_wall_resist_until") > now
                && !event.getSource().m_269533_(DamageTypeTags.f_268630_)) {
            amount *= 0.8F;
        }

        // The hit count is per damage family: 6 to 12 hits take 10 percent less, 13 and more take
        // 25 percent less. For example, the 13th hit from one family turns 8 damage into 6.
        if (skills.specialization() == GuardianSkills.Specialization.ADAPTATION) {
            AdaptationResult result = recordAdaptation(state, event.getSource(), now);
            ADAPTATION_HITS.put(event, result.hits);
            if (result.hits >= 13) amount *= 0.75F;
            else if (result.hits >= 6) amount *= 0.90F;
            // Without mastery, the middle tier grants a 40-tick regeneration window instead of the
            // mastery heal handled in onDamageResolved.
            if (result.hits >= 6 && result.hits < 13 && !skills.specializationMastery()) {
                state.m_128356_("adaptation_regen_until", now + 40L);
            }
        }

        // Existing debt makes new hits 20 percent heavier before the split. With debt, 10 damage
        // becomes 12, 3.6 is queued for 120 ticks later and 8.4 is taken now; without debt, 3 is
        // queued and 7 is taken.
        if (skills.specialization() == GuardianSkills.Specialization.DEFERRED_PAIN) {
            if (hasDebt(state)) amount *= 1.2F;
            queueDebt(state, amount * 0.30F, now + 120L);
            amount *= 0.70F;
            if (skills.specializationMastery()) {
                state.m_128356_("deferred_regen_until", now + 120L);
            }
        }

        // Clamps at zero so no reduction can turn the hit into a negative amount.
        event.setAmount(Math.max(0.0F, amount));
    }

    /**
     * Receives canceled events so the adaptation entry is always removed from the map, even when
     * the hit is then ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamageResolved(LivingDamageEvent event) {
        Integer adaptationHits = ADAPTATION_HITS.remove(event);
        if (event.isCanceled() || event.getAmount() <= 0.0F || !(event.getEntity() instanceof ServerPlayer player)) return;
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        if (!skills.root()) return;

        CompoundTag state = GuardianState.get(player);
        long now = ClassRuntimeClock.now(player);

        // With mastery and at least 6 hits the heal is 10 percent of the final damage, capped at 2
        // or at 3 from 13 hits: 15 damage at 13 hits heals 1.5. Without mastery only 13 or more
        // hits give a flat 2. The heal is applied on the next player tick.
        if (skills.specialization() == GuardianSkills.Specialization.ADAPTATION && adaptationHits != null) {
            if (skills.specializationMastery() && adaptationHits >= 6) {
                addPendingHeal(state, Math.min(adaptationHits >= 13 ? 3.0F : 2.0F,
                        event.getAmount() * 0.10F));
            } else if (adaptationHits >= 13) {
                addPendingHeal(state, 2.0F);
            }
        }

        // Each hit taken while guarding counts toward the Butterfly bonus tier, capped at 99.
        if (state.m_128471_("guard_active") && !isDeferredSource(event.getSource())) {
            state.m_128405_("guard_hits", Math.min(99, state.m_128451_("guard_hits") + 1));
        }

        if (skills.specialization() == GuardianSkills.Specialization.LAST_WALL
                && !isDeferredSource(event.getSource())) {
            // Sources in one damage tag and of one specific damage type are excluded from both the
            // death save and the threshold trigger.
            boolean ordinary = !event.getSource().m_269533_(DamageTypeTags.f_268738_)
                    && !event.getSource().m_276093_(DamageTypes.f_286979_);
            // When a hit would take at least the current health, the damage is zeroed, an
            // 1800-tick cooldown starts, retaliation is forced and an effect at amplifier 3 lasts
            // as long as retaliation, at least 20 ticks. The return skips the threshold check for
            // this hit.
            if (ordinary && event.getAmount() >= player.m_21223_()
                    && state.m_128454_("death_save_cooldown_until") <= now) {
                event.setAmount(0.0F);
                state.m_128356_("death_save_cooldown_until", now + 1800L);
                startRetaliation(player, skills, state, now, true);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_,
                        (int) Math.max(20, effectiveRetaliationDuration(skills)), 3, false, false, true));
                return;
            }
            // Fires only when the hit crosses 40 percent of max health: with max 20 the threshold
            // is 8, and going from 10 health to 7 triggers it. The 100-tick resistance window
            // reduces later hits in onIncomingDamage and raises healing to level 2 in tickHealing.
            float threshold = player.m_21233_() * 0.40F;
            if (player.m_21223_() > threshold && player.m_21223_() - event.getAmount() <= threshold
                    && state.m_128454_("last_wall_cooldown_until") <= now) {
                long cooldown = skills.specializationMastery() ? 300L : 400L;
                state.m_128356_("last_wall_cooldown_until", now + cooldown);
                state.m_128356_("last_wall_resist_until", now + 100L);
                if (skills.specializationMastery()) {
                    state.m_128356_("last_wall_speed_until", now + 100L);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side is handled, so each player is processed once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        boolean classTag = player.m_19880_().contains("soulrise_tank");
        // A mismatch between the root skill and the class tag means the cached snapshot is stale,
        // so it is marked dirty and read again.
        if (skills.root() != classTag) {
            GuardianSkills.markDirty(player);
            skills = GuardianSkills.get(player);
        }
        long now = ClassRuntimeClock.now(player);

        // Runs before the root check because any player, guardian or not, can hold oath armour
        // from an ally.
        tickOathTarget(player, now);
        if (!skills.root()) {
            // The HUD is emptied only when no other class tag is present, leaving the HUD to the
            // runtime of whichever class the player has.
            if (!player.m_19880_().contains("soulrise_swordsman")
                    && !player.m_19880_().contains("soulrise_assassin")
                    && !player.m_19880_().contains("soulrise_ranger")
                    && !player.m_19880_().contains("soulrise_mage")) {
                ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
            }
            return;
        }

        // Order matters: guard and heal state change first, then debt is charged, and modifiers
        // and the HUD are built last so they reflect this tick's state.
        tickGuard(player, skills, now);
        tickHealing(player, skills, now);
        tickDeferred(player, skills, now);
        updateModifiers(player, skills, now);
        ClassHudSync.sync(player, buildHudSnapshot(player, skills, now));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Death clears temporary state but keeps cooldowns, so dying does not reset them.
        if (event.getEntity() instanceof ServerPlayer player) clearTemporary(player, false);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cleanupLegacy(player);
            // Session counters are dropped and skills marked dirty, so the next tick rebuilds the
            // snapshot, which calls onSkillsChanged.
            GuardianState.clearSessionCounters(GuardianState.get(player));
            GuardianSkills.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Ending the oath here and removing its buffs stops allies keeping armour from a
            // guardian who has left.
            GuardianState.get(player).m_128473_("oath_active_until");
            removeOathSource(player);
            WindCutRuntime.removeOwner(player.m_20148_());
            GuardianSkills.remove(player);
            ClassHudSync.remove(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clone and respawn give the player a new entity, so the snapshot is marked dirty and
        // rebuilt for it.
        if (event.getEntity() instanceof ServerPlayer player) GuardianSkills.markDirty(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) GuardianSkills.markDirty(player);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Oath buffs need the guardian and ally in the same level, so a dimension change ends
            // the ones this player granted.
            GuardianState.get(player).m_128473_("oath_active_until");
            removeOathSource(player);
            WindCutRuntime.removeOwner(player.m_20148_());
            GuardianSkills.markDirty(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // A sync for one player refreshes only that player; a sync for everyone marks every listed
        // player dirty.
        if (event.getPlayer() != null) GuardianSkills.markDirty(event.getPlayer());
        else GuardianSkills.markAllDirty(event.getPlayerList().m_11314_());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // The static maps would otherwise keep players' data after the server stops, for example
        // when another server is started in the same JVM.
        GuardianSkills.clear();
        OATH_BUFFS.clear();
        ADAPTATION_HITS.clear();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Guard is wanted only while crouching, able to act and not retaliating, so crouching during
     * retaliation feeds the fortified stance instead. If retaliation is still cooling down when
     * guard starts, the charge timer is cleared and started later, once the cooldown ends.
     */
    private static void tickGuard(ServerPlayer player, GuardianSkills.Snapshot skills, long now) {
        CompoundTag state = GuardianState.get(player);
        boolean retaliation = state.m_128454_("retaliation_until") > now;
        boolean wantsNormalGuard = player.m_6047_() && canAct(player) && !retaliation;
        boolean wasGuarding = state.m_128471_("guard_active");

        // A new guard resets the ready flag and hit count; guard_started_at is set only if
        // retaliation is off cooldown.
        if (wantsNormalGuard && !wasGuarding) {
            state.m_128379_("guard_active", true);
            if (state.m_128454_("retaliation_cooldown_until") <= now) state.m_128356_("guard_started_at", now);
            else state.m_128473_("guard_started_at");
            state.m_128473_("guard_ready");
            state.m_128405_("guard_hits", 0);
            if (skills.preparedRetaliation()) aggroPulse(player);
        } else if (!wantsNormalGuard && wasGuarding) {
            boolean ready = state.m_128471_("guard_ready");
            state.m_128473_("guard_active");
            state.m_128473_("guard_started_at");
            state.m_128473_("guard_ready");
            if (ready) startRetaliation(player, skills, state, now, false);
            else state.m_128405_("guard_hits", 0);
        }

        // Starts the charge timer on the first tick after the cooldown ends for a guard already
        // being held.
        if (wantsNormalGuard && !state.m_128441_("guard_started_at")
                && state.m_128454_("retaliation_cooldown_until") <= now) {
            state.m_128356_("guard_started_at", now);
        }
        // With a specialization, a guard started at tick 1000 becomes ready at 1060; without one,
        // at 1100.
        if (wantsNormalGuard && state.m_128441_("guard_started_at")
                && state.m_128454_("guard_started_at") + effectiveGuardCharge(skills) <= now) {
            state.m_128379_("guard_ready", true);
        }

        // Fortified means crouching during retaliation with at least one fortified rank; the flag
        // is rewritten every tick.
        boolean fortified = retaliation && player.m_6047_() && skills.fortifiedGuard() > 0;
        state.m_128379_("fortified_active", fortified);
        // When retaliation ends, the unused debuff flag and the fortified flag are dropped so
        // neither carries over.
        if (state.m_128454_("retaliation_until") <= now) {
            state.m_128473_("next_hit_debuff");
            state.m_128473_("fortified_active");
        }
    }

    /**
     * The hit count is read before guard state is cleared, since the Butterfly tier depends on it.
     * The damage bonus is 30 with prepared retaliation or 10 otherwise, plus 10, 25 or 50 from
     * initiative transfer: prepared plus rank 2 gives 55 percent.
     */
    private static void startRetaliation(ServerPlayer player, GuardianSkills.Snapshot skills,
                                         CompoundTag state, long now, boolean forced) {
        int hits = state.m_128451_("guard_hits");
        long duration = effectiveRetaliationDuration(skills);
        state.m_128356_("retaliation_until", now + duration);
        state.m_128356_("retaliation_cooldown_until", now + effectiveRetaliationCooldown(skills));
        state.m_128405_("retaliation_damage_percent",
                (skills.preparedRetaliation() ? 30 : 10)
                        + retaliationDamageUpgrade(skills.initiativeTransfer()));
        state.m_128473_("guard_active");
        state.m_128473_("guard_started_at");
        state.m_128473_("guard_ready");
        state.m_128473_("initiative_speed_until");

        // Healing runs for 100 ticks at a level one above the recovery rank, so rank 1 heals at
        // level 2.
        if (skills.recoveryAfterGuard() > 0) {
            startHealing(state, now, 100L, skills.recoveryAfterGuard() + 1);
        }
        if (skills.myTurn() > 0) state.m_128379_("next_hit_debuff", true);
        // Butterfly always gives a 180-tick base attack speed window; any guard hits also give
        // tier 1 for 1 or 2 hits and tier 2 for 3 or more, lasting 90 ticks at rank 1 and 180 at
        // higher ranks.
        if (skills.butterflyAndPotatoes() > 0) {
            state.m_128356_("base_attack_speed_until", now + 180L);
            if (hits > 0) {
                state.m_128405_("guard_bonus_tier", hits >= 3 ? 2 : 1);
                state.m_128356_("guard_bonus_until", now + (skills.butterflyAndPotatoes() == 1
                        ? 90L
                        : 180L));
            }
        }
        state.m_128405_("guard_hits", 0);
        // Modifiers are rebuilt before the oath check, so triggerOath reads armour that already
        // includes the retaliation bonus.
        updateModifiers(player, skills, now);
        if (skills.preparedRetaliation()) aggroPulse(player);

        if (skills.specialization() == GuardianSkills.Specialization.OATHKEEPER
                && state.m_128454_("oath_cooldown_until") <= now) {
            triggerOath(player, skills, state, now);
        }
    }

    /**
     * Ranks 1 to 3 give 120, 140 and 160 ticks; any other rank falls back to the base 100.
     */
    private static long effectiveRetaliationDuration(GuardianSkills.Snapshot skills) {
        return switch (skills.accumulatedAbsorption()) {
            case 1 -> 120L;
            case 2 -> 140L;
            case 3 -> 160L;
            default -> BASE_RETALIATION_TICKS;
        };
    }

    /**
     * Ranks 1 to 3 give 260, 220 and 180 ticks and take precedence over the prepared-retaliation
     * cooldown.
     */
    private static long effectiveRetaliationCooldown(GuardianSkills.Snapshot skills) {
        return switch (skills.accumulatedAbsorption()) {
            case 1 -> 260L;
            case 2 -> 220L;
            case 3 -> 180L;
            default -> skills.preparedRetaliation()
                    ? PREPARED_RETALIATION_CD_TICKS : BASE_RETALIATION_CD_TICKS;
        };
    }

    private static long effectiveGuardCharge(GuardianSkills.Snapshot skills) {
        return skills.hasSpecialization()
                ? SPECIALIZED_GUARD_CHARGE_TICKS : BASE_GUARD_CHARGE_TICKS;
    }

    /**
     * Maps the initiative transfer rank to extra retaliation damage percent; unknown ranks add
     * nothing.
     */
    private static int retaliationDamageUpgrade(int rank) {
        return switch (rank) {
            case 1 -> 10;
            case 2 -> 25;
            case 3 -> 50;
            default -> 0;
        };
    }

    /**
     * Searches the player's box grown by 12 blocks for living hostile mobs able to attack the
     * player, and makes the 16 nearest target the player.
     */
    private static void aggroPulse(ServerPlayer player) {
        player.m_9236_().m_6443_(Mob.class,
                        player.m_20191_().m_82400_(12.0),
                        mob -> mob instanceof Enemy && mob.m_6084_() && mob.m_6779_(player))
                .stream()
                .sorted(Comparator.comparingDouble(mob -> mob.m_20280_(player)))
                .limit(16L)
                .forEach(mob -> mob.m_6710_(player));
    }

    /**
     * With mastery the oath lasts 180 ticks with a 360-tick cooldown, otherwise 120 and 400. Each
     * ally receives 35 percent of the guardian's current armour value, so 20 armour gives 7. The
     * guardian is in the ally set too, so it buffs itself.
     */
    private static void triggerOath(ServerPlayer guardian, GuardianSkills.Snapshot skills,
                                    CompoundTag state, long now) {
        long duration = skills.specializationMastery()
                ? 180L : 120L;
        long cooldown = skills.specializationMastery()
                ? 360L : 400L;
        state.m_128356_("oath_cooldown_until", now + cooldown);
        state.m_128356_("oath_active_until", now + duration);
        double armor = guardian.m_21133_(Attributes.f_22284_) * 0.35;
        for (ServerPlayer ally : onlineAllies(guardian)) {
            // The squared distance limit of 16 means allies must be within 4 blocks and in the
            // same level.
            if (ally.m_9236_() != guardian.m_9236_() || ally.m_20280_(guardian) > 16.0) continue;
            OATH_BUFFS.computeIfAbsent(ally.m_20148_(), ignored -> new HashMap<>())
                    .put(guardian.m_20148_(), new OathBuff(armor, now + duration));
            ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_, (int) Math.max(20, duration),
                    1, false, false, true));
            syncOathArmor(ally, now);
        }
    }

    /**
     * Identity-based set keeps each online entity once. The guardian is always included, and party
     * team members are added only when the team manager is loaded.
     */
    private static Set<ServerPlayer> onlineAllies(ServerPlayer guardian) {
        Set<ServerPlayer> allies = Collections.newSetFromMap(new IdentityHashMap<>());
        allies.add(guardian);
        try {
            if (FTBTeamsAPI.api().isManagerLoaded()) {
                Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamForPlayer(guardian);
                if (team.isPresent() && team.get().isPartyTeam()) {
                    allies.addAll(team.get().getOnlineMembers());
                }
            }
        } catch (RuntimeException error) {
            SoulRiseCore.LOGGER.debug("FTB Teams unavailable during Guardian Oath lookup", error);
        }
        return allies;
    }

    /**
     * Drops expired buffs and empty entries, then resyncs so expired armour is removed from the
     * modifier on this tick.
     */
    private static void tickOathTarget(ServerPlayer target, long now) {
        Map<UUID, OathBuff> buffs = OATH_BUFFS.get(target.m_20148_());
        if (buffs == null) return;
        buffs.values().removeIf(buff -> buff.until <= now);
        if (buffs.isEmpty()) OATH_BUFFS.remove(target.m_20148_());
        syncOathArmor(target, now);
    }

    /**
     * Only unexpired buffs are summed; a total of 0 makes syncModifier remove the oath modifier.
     */
    private static void syncOathArmor(ServerPlayer target, long now) {
        Map<UUID, OathBuff> buffs = OATH_BUFFS.get(target.m_20148_());
        double total = buffs == null ? 0.0 : buffs.values().stream()
                .filter(buff -> buff.until > now)
                .mapToDouble(OathBuff::armor)
                .sum();
        syncModifier(target, Attributes.f_22284_, OATH_ARMOR_UUID, "soulrise_oath_armor",
                total, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Removes this guardian's buff from every target, resyncs targets that are online and drops
     * targets left with no buffs.
     */
    private static void removeOathSource(ServerPlayer source) {
        long now = ClassRuntimeClock.now(source);
        OATH_BUFFS.entrySet().removeIf(entry -> {
            entry.getValue().remove(source.m_20148_());
            ServerPlayer target = source.m_20194_() == null ? null
                    : source.m_20194_().m_6846_().m_11259_(entry.getKey());
            if (target != null) syncOathArmor(target, now);
            return entry.getValue().isEmpty();
        });
    }

    /**
     * Drops every buff held by this player and removes the armour modifier directly, without a
     * resync.
     */
    private static void removeOathTarget(ServerPlayer target) {
        OATH_BUFFS.remove(target.m_20148_());
        removeModifier(target, Attributes.f_22284_, OATH_ARMOR_UUID);
    }

    /**
     * Rank 2 and above lasts 120 ticks, lower ranks 60, all at amplifier 1; the third effect is
     * applied only to players.
     */
    private static void applyMyTurn(LivingEntity target, int rank) {
        int ticks = rank >= 2 ? 120 : 60;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, false, true));
        if (target instanceof ServerPlayer) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 1, false, false, true));
        }
    }

    /**
     * Families are matched by key with a linear search over at most 16 entries. The list is always
     * written back because a newly created list is not yet attached to the state. The last-hit
     * fields feed the HUD and the status command.
     */
    private static AdaptationResult recordAdaptation(CompoundTag state, DamageSource source, long now) {
        String key = damageFamily(source);
        String label = damageLabel(source);
        // Type 9 is the list tag id and 10 the compound tag id; a missing or wrong-typed entry
        // starts a new list.
        ListTag list = state.m_128425_("adaptation_entries", 9)
                ? state.m_128437_("adaptation_entries", 10)
                : new ListTag();
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.m_128728_(i).m_128461_("key"))) {
                index = i;
                break;
            }
        }
        CompoundTag entry;
        if (index >= 0) {
            entry = list.m_128728_(index);
        } else {
            // Evict the least recently hit family when the list is full.
            if (list.size() >= MAX_ADAPTATION_FAMILIES) {
                // Ties in the last-hit tick evict the first such entry because the comparison is
                // strict.
                int oldest = 0;
                long oldestAt = Long.MAX_VALUE;
                for (int i = 0; i < list.size(); i++) {
                    if (list.m_128728_(i).m_128454_("last") < oldestAt) {
                        oldestAt = list.m_128728_(i).m_128454_("last");
                        oldest = i;
                    }
                }
                list.remove(oldest);
            }
            entry = new CompoundTag();
            entry.m_128359_("key", key);
            list.add(entry);
        }
        // Hit counts cap at 10000 so repeated hits cannot overflow the stored int.
        int hits = Math.min(10000, entry.m_128451_("hits") + 1);
        entry.m_128405_("hits", hits);
        entry.m_128356_("last", now);
        state.m_128365_("adaptation_entries", list);
        state.m_128359_("adaptation_last_key", key);
        state.m_128359_("adaptation_last_label", label);
        state.m_128405_("adaptation_last_hits", hits);
        return new AdaptationResult(hits);
    }

    /**
     * Builds a key of damage type id, causing entity type and direct entity type separated by
     * bars, with none for an absent entity, so the same mob hitting with the same type counts as
     * one family.
     */
    private static String damageFamily(DamageSource source) {
        String type = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("unknown");
        return type + "|" + entityType(source.m_7639_()) + "|" + entityType(source.m_7640_());
    }

    /**
     * Prefers the path of the attacker's entity type and falls back to the path of the damage
     * type, or unknown.
     */
    private static String damageLabel(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            return BuiltInRegistries.f_256780_
                    .m_7981_(attacker.m_6095_()).m_135815_();
        }
        return source.m_269150_().m_203543_()
                .map(key -> key.m_135782_().m_135815_()).orElse("unknown");
    }

    private static String entityType(Entity entity) {
        return entity == null ? "none"
                : BuiltInRegistries.f_256780_
                .m_7981_(entity.m_6095_()).toString();
    }

    /**
     * Non-positive amounts are ignored. Once 32 chunks exist, new debt is added to the last chunk
     * and its due tick becomes the later of the two.
     */
    private static void queueDebt(CompoundTag state, float amount, long due) {
        if (amount <= 0.0F) return;
        ListTag list = state.m_128425_("deferred_debts", 9)
                ? state.m_128437_("deferred_debts", 10) : new ListTag();
        // Once the chunk limit is reached, new debt is merged into the last chunk.
        if (list.size() >= MAX_DEBT_CHUNKS) {
            CompoundTag last = list.m_128728_(list.size() - 1);
            last.m_128350_("amount", last.m_128457_("amount") + amount);
            last.m_128356_("due", Math.max(last.m_128454_("due"), due));
        } else {
            CompoundTag chunk = new CompoundTag();
            chunk.m_128350_("amount", amount);
            chunk.m_128356_("due", due);
            list.add(chunk);
        }
        state.m_128365_("deferred_debts", list);
    }

    private static boolean hasDebt(CompoundTag state) {
        return state.m_128425_("deferred_debts", 9)
                && !state.m_128437_("deferred_debts", 10).isEmpty();
    }

    /**
     * Leaving the specialization drops all queued debt without dealing it. Walking the list
     * backwards keeps indices that are still to be visited valid after a removal.
     */
    private static void tickDeferred(ServerPlayer player, GuardianSkills.Snapshot skills, long now) {
        CompoundTag state = GuardianState.get(player);
        if (skills.specialization() != GuardianSkills.Specialization.DEFERRED_PAIN) {
            state.m_128473_("deferred_debts");
            return;
        }
        ListTag list = state.m_128437_("deferred_debts", 10);
        for (int index = list.size() - 1; index >= 0; index--) {
            CompoundTag chunk = list.m_128728_(index);
            if (chunk.m_128454_("due") > now) continue;
            float amount = chunk.m_128457_("amount");
            if (amount <= 0.0F) list.remove(index);
            else if (player.m_6084_() && player.m_6469_(deferredSource(player), amount)) {
                list.remove(index);
            }
            // Once the player is dead, any remaining debt is discarded rather than charged after
            // respawn.
            if (!player.m_6084_()) {
                state.m_128473_("deferred_debts");
                return;
            }
        }
        // An empty list removes the key, so hasDebt stops adding 20 percent to new hits.
        if (list.isEmpty()) state.m_128473_("deferred_debts");
        else state.m_128365_("deferred_debts", list);
    }

    /**
     * The type is looked up by key in the level's damage type registry every time a debt is
     * charged.
     */
    private static DamageSource deferredSource(ServerPlayer player) {
        Holder<DamageType> type = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(DEFERRED_PAIN);
        return new DamageSource(type);
    }

    private static boolean isDeferredSource(DamageSource source) {
        return source.m_269150_().m_203565_(DEFERRED_PAIN);
    }

    /**
     * A window is replaced when it would end later or has a higher level; the level never drops,
     * but a higher level resets the end to now plus duration even if the old end was later.
     */
    private static void startHealing(CompoundTag state, long now, long duration, int level) {
        if (state.m_128454_("heal_until") < now + duration
                || state.m_128451_("heal_level") < level) {
            state.m_128356_("heal_until", now + duration);
            state.m_128405_("heal_level", Math.max(level, state.m_128451_("heal_level")));
        }
    }

    private static void addPendingHeal(CompoundTag state, float amount) {
        state.m_128350_("adaptation_pending_heal",
                state.m_128457_("adaptation_pending_heal") + amount);
    }

    /**
     * Pending adaptation heal is applied once in full. The regeneration level is the highest of
     * the stored window, Last Wall resistance, adaptation regeneration, deferred mastery
     * regeneration and retaliation, which alone gives level 1.
     */
    private static void tickHealing(ServerPlayer player, GuardianSkills.Snapshot skills, long now) {
        CompoundTag state = GuardianState.get(player);
        float pending = state.m_128457_("adaptation_pending_heal");
        if (pending > 0.0F) {
            player.m_5634_(pending);
            state.m_128473_("adaptation_pending_heal");
        }

        int level = state.m_128454_("heal_until") > now ? state.m_128451_("heal_level") : 0;
        if (skills.specialization() == GuardianSkills.Specialization.LAST_WALL
                && state.m_128454_("last_wall_resist_until") > now) {
            level = Math.max(level, 2);
        }
        if (skills.specialization() == GuardianSkills.Specialization.ADAPTATION
                && state.m_128454_("adaptation_regen_until") > now) {
            level = Math.max(level, 1);
        }
        if (skills.specialization() == GuardianSkills.Specialization.DEFERRED_PAIN
                && skills.specializationMastery()
                && state.m_128454_("deferred_regen_until") > now) {
            level = Math.max(level, 2);
        }
        if (state.m_128454_("retaliation_until") > now) level = Math.max(level, 1);

        // With no source, the heal timer is dropped and the stored window is cleared only once it
        // has expired.
        if (level <= 0) {
            state.m_128473_("next_heal_tick");
            state.m_128473_("current_heal_level");
            if (state.m_128454_("heal_until") <= now) {
                state.m_128473_("heal_until");
                state.m_128473_("heal_level");
            }
            return;
        }

        // Each heal level halves the interval between 1 HP heals, down to 2 ticks.
        long interval = Math.max(2L, 50L >> (level - 1));
        // A level change restarts the timer without healing, so switching levels never heals
        // early.
        if (state.m_128451_("current_heal_level") != level) {
            state.m_128405_("current_heal_level", level);
            state.m_128356_("next_heal_tick", now + interval);
            return;
        }
        long next = state.m_128454_("next_heal_tick");
        // A missing timer reads as 0 and is started instead of healing at once.
        if (next <= 0) {
            state.m_128356_("next_heal_tick", now + interval);
        } else if (now >= next) {
            player.m_5634_(1.0F);
            state.m_128356_("next_heal_tick", now + interval);
        }
    }

    /**
     * Every modifier is recomputed from state each call, and zero amounts remove it, so expired
     * windows clear themselves.
     */
    private static void updateModifiers(ServerPlayer player, GuardianSkills.Snapshot skills, long now) {
        CompoundTag state = GuardianState.get(player);
        boolean guard = state.m_128471_("guard_active");
        boolean retaliation = state.m_128454_("retaliation_until") > now;
        boolean fortified = retaliation && state.m_128471_("fortified_active")
                && skills.fortifiedGuard() > 0;

        // Guard gives 4 armour, 10 percent less speed and 50 percent less attack damage, all
        // removed when not guarding.
        syncModifier(player, Attributes.f_22284_, GUARD_ARMOR_UUID, "soulrise_guard_armor",
                guard ? 4.0 : 0.0, AttributeModifier.Operation.ADDITION);
        syncModifier(player, Attributes.f_22279_, GUARD_SPEED_UUID, "soulrise_guard_speed",
                guard ? -0.10 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        syncModifier(player, Attributes.f_22281_, GUARD_ATTACK_UUID, "soulrise_guard_attack",
                guard ? -0.50 : 0.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Attack speed adds the Butterfly base of 5 or 10 percent and the guard tier's 5 or 10
        // percent: rank 2 with tier 2 gives 0.20.
        int butterflyRank = skills.butterflyAndPotatoes();
        double attackSpeed = state.m_128454_("base_attack_speed_until") > now
                ? (butterflyRank == 1 ? 0.05 : butterflyRank >= 2 ? 0.10 : 0.0) : 0.0;
        int tier = state.m_128454_("guard_bonus_until") > now ? state.m_128451_("guard_bonus_tier") : 0;
        if (tier > 0) attackSpeed += tier == 1 ? 0.05 : 0.10;
        syncModifier(player, Attributes.f_22283_, RETALIATION_ATTACK_SPEED_UUID,
                "soulrise_retaliation_speed", attackSpeed,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Retaliation armour is 4, plus 6 at tier 1 or 10 at tier 2; tier armour persists after
        // retaliation ends while the bonus window lasts.
        double retaliationArmor = retaliation ? 4.0 : 0.0;
        retaliationArmor += tier == 1 ? 6.0 : tier >= 2 ? 10.0 : 0.0;
        syncModifier(player, Attributes.f_22284_, RETALIATION_ARMOR_UUID,
                "soulrise_retaliation_armor", retaliationArmor,
                AttributeModifier.Operation.ADDITION);

        // Fortified rank 1 gives 8 armour and higher ranks 16, with 30 percent less speed and 80
        // percent less attack.
        syncModifier(player, Attributes.f_22284_, FORTIFIED_ARMOR_UUID,
                "soulrise_fortified_armor", fortified ? (skills.fortifiedGuard() == 1 ? 8 : 16) : 0.0,
                AttributeModifier.Operation.ADDITION);
        syncModifier(player, Attributes.f_22279_, FORTIFIED_SPEED_UUID,
                "soulrise_fortified_speed", fortified ? -0.30 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        syncModifier(player, Attributes.f_22281_, FORTIFIED_ATTACK_UUID,
                "soulrise_fortified_attack", fortified ? -0.80 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        syncModifier(player, Attributes.f_22279_, LAST_WALL_SPEED_UUID,
                "soulrise_last_wall_speed",
                state.m_128454_("last_wall_speed_until") > now ? 0.40 : 0.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Returns early when the same amount and operation are already present, so unchanged ticks
     * leave the attribute alone. Otherwise the old modifier is removed before adding, because an
     * attribute rejects a second modifier with the same id.
     */
    private static void syncModifier(ServerPlayer player, Attribute attribute, UUID id,
                                     String name, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        AttributeModifier old = instance.m_22111_(id);
        if (amount == 0.0) {
            if (old != null) instance.m_22120_(id);
            return;
        }
        if (old != null && old.m_22218_() == amount && old.m_22217_() == operation) return;
        if (old != null) instance.m_22120_(id);
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) instance.m_22120_(id);
    }

    /**
     * Removes every modifier updateModifiers can apply, plus one LEGACY speed id; oath armour is
     * handled separately by removeOathTarget.
     */
    private static void removeModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.f_22284_, GUARD_ARMOR_UUID);
        removeModifier(player, Attributes.f_22279_, GUARD_SPEED_UUID);
        removeModifier(player, Attributes.f_22281_, GUARD_ATTACK_UUID);
        removeModifier(player, Attributes.f_22279_, LEGACY_INITIATIVE_SPEED_UUID);
        removeModifier(player, Attributes.f_22283_, RETALIATION_ATTACK_SPEED_UUID);
        removeModifier(player, Attributes.f_22284_, RETALIATION_ARMOR_UUID);
        removeModifier(player, Attributes.f_22284_, FORTIFIED_ARMOR_UUID);
        removeModifier(player, Attributes.f_22279_, FORTIFIED_SPEED_UUID);
        removeModifier(player, Attributes.f_22281_, FORTIFIED_ATTACK_UUID);
        removeModifier(player, Attributes.f_22279_, LAST_WALL_SPEED_UUID);
    }

    /**
     * Removes modifiers under the LEGACY ids and the persistent-data flag; none of these are set
     * anywhere else.
     */
    private static void cleanupLegacy(ServerPlayer player) {
        removeModifier(player, Attributes.f_22284_, LEGACY_GUARD_ARMOR_UUID);
        removeModifier(player, Attributes.f_22279_, LEGACY_GUARD_SPEED_UUID);
        removeModifier(player, Attributes.f_22281_, LEGACY_GUARD_ATTACK_UUID);
        removeModifier(player, Attributes.f_22281_, LEGACY_RETALIATION_UUID);
        player.getPersistentData().m_128473_("soulrise_base_tank_guard_applied");
        removeModifier(player, Attributes.f_22279_, LEGACY_INITIATIVE_SPEED_UUID);
    }

    /**
     * Wipes oath, Last Wall, adaptation and deferred state and ends the oath buffs this player
     * gave, so a new specialization starts fresh.
     */
    private static void clearSpecializationState(ServerPlayer player) {
        CompoundTag state = GuardianState.get(player);
        state.m_128473_("oath_active_until");
        state.m_128473_("oath_cooldown_until");
        state.m_128473_("last_wall_resist_until");
        state.m_128473_("last_wall_speed_until");
        state.m_128473_("last_wall_cooldown_until");
        state.m_128473_("death_save_cooldown_until");
        state.m_128473_("adaptation_entries");
        state.m_128473_("adaptation_last_label");
        state.m_128473_("adaptation_last_hits");
        state.m_128473_("adaptation_regen_until");
        state.m_128473_("adaptation_pending_heal");
        state.m_128473_("deferred_debts");
        state.m_128473_("deferred_regen_until");
        removeOathSource(player);
    }

    /**
     * The flag decides whether cooldowns are wiped too; afterwards the HUD is emptied for this
     * player.
     */
    private static void clearTemporary(ServerPlayer player, boolean clearCooldowns) {
        GuardianState.clearTemporary(GuardianState.get(player), clearCooldowns);
        removeOathSource(player);
        removeOathTarget(player);
        removeModifiers(player);
        cleanupLegacy(player);
        WindCutRuntime.removeOwner(player.m_20148_());
        ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
    }

    /**
     * A stored clock version that differs from the current one, including a missing one read as 0,
     * means the stored ticks are on a different basis, so all temporary state and cooldowns are
     * wiped before the new version is stamped.
     */
    private static void ensureTickClock(ServerPlayer player) {
        CompoundTag state = GuardianState.get(player);
        if (state.m_128451_("clock_version") == ClassRuntimeClock.VERSION) return;
        clearTemporary(player, true);
        GuardianState.get(player).m_128405_("clock_version", ClassRuntimeClock.VERSION);
    }

    public static void clearForProgressionReset(ServerPlayer player) {
        clearTemporary(player, true);
    }

    /**
     * Alive, not spectating and not sleeping.
     */
    private static boolean canAct(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_5803_();
    }

    /**
     * Armour and attack speed repeat the updateModifiers values as whole numbers for display. The
     * debt total sums all chunks, and nextDue is the earliest due tick, or 0 when there is no
     * debt.
     */
    private static ClassHudSnapshot buildHudSnapshot(ServerPlayer player,
                                                     GuardianSkills.Snapshot skills, long now) {
        CompoundTag state = GuardianState.get(player);
        int tier = state.m_128454_("guard_bonus_until") > now
                ? state.m_128451_("guard_bonus_tier") : 0;
        int armor = state.m_128454_("retaliation_until") > now ? 4 : 0;
        armor += tier == 1 ? 6 : tier >= 2 ? 10 : 0;
        // Reads only the stored fortified flag here; a rank of 0 adds nothing.
        if (state.m_128471_("fortified_active")) {
            armor += skills.fortifiedGuard() == 1 ? 8 : skills.fortifiedGuard() >= 2 ? 16 : 0;
        }
        int speed = state.m_128454_("base_attack_speed_until") > now
                ? (skills.butterflyAndPotatoes() == 1 ? 5 : skills.butterflyAndPotatoes() >= 2 ? 10 : 0) : 0;
        if (tier > 0) speed += tier == 1 ? 5 : 10;

        ListTag debts = state.m_128437_("deferred_debts", 10);
        float debt = 0.0F;
        long nextDue = 0L;
        for (int i = 0; i < debts.size(); i++) {
            CompoundTag chunk = debts.m_128728_(i);
            debt += chunk.m_128457_("amount");
            long due = chunk.m_128454_("due");
            if (nextDue == 0L || due < nextDue) nextDue = due;
        }

        return ClassHudSnapshot.guardian(
                state.m_128454_("parry_cooldown_until"), skills.specialization().ordinal(),
                state.m_128471_("guard_active"), state.m_128471_("guard_ready"),
                state.m_128454_("guard_started_at"), state.m_128451_("guard_hits"),
                state.m_128454_("retaliation_until"), state.m_128454_("retaliation_cooldown_until"),
                state.m_128451_("retaliation_damage_percent"), state.m_128454_("oath_active_until"),
                state.m_128454_("oath_cooldown_until"), state.m_128454_("last_wall_resist_until"),
                state.m_128454_("last_wall_cooldown_until"), state.m_128454_("death_save_cooldown_until"),
                state.m_128461_("adaptation_last_label"), state.m_128451_("adaptation_last_hits"),
                debt, nextDue, state.m_128471_("fortified_active"), armor, speed,
                state.m_128471_("next_hit_debuff"));
    }

    /**
     * Requires permission level 2, and every subcommand acts on the executing player, so running
     * one from a non-player source fails.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("soulrise_guardian")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> printStatus(context.getSource())))
                .then(Commands.m_82127_("reset").executes(context -> reset(context.getSource())))
                .then(Commands.m_82127_("reset_progression")
                        .executes(context -> resetProgression(context.getSource()))));
    }

    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        GuardianSkills.Snapshot skills = GuardianSkills.get(player);
        CompoundTag state = GuardianState.get(player);
        long now = ClassRuntimeClock.now(player);
        ClassHudSnapshot hud = buildHudSnapshot(player, skills, now);
        // Movement percent is rebuilt from flags: guard -10, Last Wall +40, fortified -30.
        int movementPercent = state.m_128471_("guard_active") ? -10 : 0;
        if (state.m_128454_("last_wall_speed_until") > now) movementPercent += 40;
        if (hud.fortifiedGuard()) movementPercent -= 30;

        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                        "[SoulRise] Guardian root=%s points=%d/%d/%d row1=%s row2=%d/%d/%d",
                        skills.root(), ClassTreeProgression.earnedPoints(player),
                        ClassTreeProgression.spentPoints(player, GuardianTreeDefinition.INSTANCE),
                        ClassTreeProgression.availablePoints(player, GuardianTreeDefinition.INSTANCE),
                        skills.preparedRetaliation(), skills.initiativeTransfer(),
                        skills.recoveryAfterGuard(), skills.accumulatedAbsorption())), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                        "[SoulRise] spec=%s row4=%d/%d/%d mastery=%s guard=%s ready=%s hits=%d retaliation=%.1fs cd=%.1fs",
                        skills.specialization(), skills.myTurn(), skills.butterflyAndPotatoes(),
                        skills.fortifiedGuard(), skills.specializationMastery(),
                        state.m_128471_("guard_active"), state.m_128471_("guard_ready"),
                        state.m_128451_("guard_hits"), remaining(state, "retaliation_until", now),
                        remaining(state, "retaliation_cooldown_until", now))), false);
        int effectiveMovementPercent = movementPercent;
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                        "[SoulRise] modifiers armor=+%d attackSpeed=+%d%% movement=%+d%% fortified=%s | parry=%.1fs oath=%.1fs lastWall=%.1fs save=%.1fs",
                        hud.guardianArmorBonus(), hud.guardianAttackSpeedPercent(), effectiveMovementPercent,
                        hud.fortifiedGuard(), remaining(state, "parry_cooldown_until", now),
                        remaining(state, "oath_cooldown_until", now),
                        remaining(state, "last_wall_cooldown_until", now),
                        remaining(state, "death_save_cooldown_until", now))), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                        "[SoulRise] adapt=%s:%d tier=%d | deferred chunks=%d debt=%.2fHP next=%.1fs",
                        state.m_128461_("adaptation_last_label"),
                        state.m_128451_("adaptation_last_hits"),
                        state.m_128451_("adaptation_last_hits") >= 13 ? 3
                                : state.m_128451_("adaptation_last_hits") >= 6 ? 2 : 1,
                        state.m_128437_("deferred_debts", 10).size(),
                        hud.deferredDebt(), ClassRuntimeClock.seconds(
                                Math.max(0L, hud.deferredNextDue() - now)))), false);
        return 1;
    }

    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Wipes temporary state and cooldowns, the same as losing the root skill.
        clearTemporary(player, true);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Guardian temporary state and cooldowns reset."), false);
        return 1;
    }

    private static int resetProgression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Resets the guardian tree through ClassTreeProgression; no runtime state is cleared
        // directly in this method.
        ClassTreeProgression.reset(player, GuardianTreeDefinition.INSTANCE);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Guardian progression and runtime reset."), false);
        return 1;
    }

    /**
     * Ticks left on a stored end tick converted to seconds, floored at 0 for past or missing keys.
     */
    private static double remaining(CompoundTag state, String key, long now) {
        return ClassRuntimeClock.seconds(Math.max(0L, state.m_128454_(key) - now));
    }
}
