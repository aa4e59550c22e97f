/*
 * Runs the server side of the Assassin class. Forge event handlers, a combat-roll hook and
 * operator commands all read the per-player AssassinSkills snapshot and change the per-player
 * CompoundTag from AssassinState. That tag holds deadlines that are compared against
 * ClassRuntimeClock.now. The ability, a Coup kill and force_hidden all call startOpener, which
 * sets opener_until and grants true invisibility. While that deadline is ahead, the hurt and
 * damage handlers scale and total melee damage, and the player tick calls endOpener once it
 * passes. Most paths end with updateModifiers, and clearTemporary is the shared teardown.
 */
package io.github.galsario.soulrisecore.combat.assassin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.ParryDamageClassifier;
import io.github.galsario.soulrisecore.combat.swordsman.WindCutRuntime;
import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.github.galsario.soulrisecore.hud.ClassHudSync;
import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.tree.ClassTreeProgression;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.combatroll.api.EntityAttributes_CombatRoll;
import net.combatroll.api.event.ServerSideRollEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.common.ForgeMod;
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
public final class AssassinRuntime {

    /**
     * Sets the opener length before hiddenDuration scaling: 20 ticks without deepStealth, 60 with
     * it. hiddenDurationTicks multiplies whichever base applies.
     */
    private static final long BASE_OPENER_TICKS = 20L;
    private static final long DEEP_OPENER_TICKS = 60L;
    /**
     * The hidden cooldown is written when the ability is activated, so it runs alongside the
     * opener rather than after it.
     */
    private static final long HIDDEN_COOLDOWN_TICKS = 200L;

    /**
     * A parry input that is accepted opens a 5-tick window and starts the 180-tick cooldown in the
     * same step. The 2-tick debounce is measured from the last accepted input.
     */
    private static final long PARRY_WINDOW_TICKS = 5L;
    private static final long PARRY_COOLDOWN_TICKS = 180L;
    private static final long INPUT_DEBOUNCE_TICKS = 2L;

    /**
     * Fixed ids let setModifier find and replace its own modifier on each attribute. The three
     * LEGACY_ ids are only ever removed here, never added.
     */
    private static final UUID REACH_UUID = UUID.fromString("d8d40bc4-798c-46de-a837-9f79d286d834");
    private static final UUID STEALTH_UUID = UUID.fromString("64e38d38-2666-48ef-90e8-79e5615c0243");
    private static final UUID LEGACY_ROLL_MOVE_UUID = UUID.fromString("6b29e0d8-47d9-490d-8cef-90094680bf80");
    private static final UUID INVIS_MOVE_UUID = UUID.fromString("94731421-f240-42e5-952e-9763ad5dbfba");
    private static final UUID KILL_MOVE_UUID = UUID.fromString("d112e31f-9ef4-4768-95a5-7a55f9e6b893");
    private static final UUID HUNTER_MOVE_UUID = UUID.fromString("5e151bb6-fc43-45c9-be52-7ef88a847fe4");
    private static final UUID HIDDEN_ATTACK_SPEED_UUID = UUID.fromString("4495dafc-feaf-43ca-9386-0710a8b10f8c");
    private static final UUID LEGACY_ROLL_RECHARGE_UUID = UUID.fromString("9b3f3b68-17bc-4ebf-855e-b4e279330a06");
    private static final UUID HIDDEN_MOVE_UUID = UUID.fromString("e91a7563-f413-4dc4-8528-15c7cff75b44");
    private static final UUID LEGACY_OPENER_UUID = UUID.fromString("0f653f44-3c61-4e5c-a7fd-884a84419c3f");

    /**
     * Both effect ids are looked up in the registry each time they are used. If the lookup finds
     * nothing, granting true invisibility logs an error and does nothing, and bleeding is skipped.
     */
    private static final ResourceLocation TRUE_INVISIBILITY = new ResourceLocation("irons_spellbooks", "true_invisibility");
    private static final ResourceLocation BLEEDING = new ResourceLocation("relics", "bleeding");

    /**
     * Guards initializeRollHook. It is only read and written inside that synchronized method.
     */
    private static boolean rollHookInitialized;

    private AssassinRuntime() {
    }

    /**
     * Repeated calls return early, so the PLAYER_START_ROLLING listener is registered only once.
     */
    public static synchronized void initializeRollHook() {
        if (rollHookInitialized) {
            return;
        }
        rollHookInitialized = true;
        ServerSideRollEvents.PLAYER_START_ROLLING.register((player, direction) -> onCombatRoll(player));
    }

    /**
     * The deadline is exclusive: at now == opener_until the opener already counts as over, which
     * matches the player tick's check for ending it.
     */
    public static boolean isOpenerActive(ServerPlayer player) {
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        return skills.root()
                && AssassinState.get(player).m_128454_("opener_until") > ClassRuntimeClock.now(player);
    }

    /**
     * Wind Cut needs both the root node and a chosen specialization.
     */
    public static boolean isWindCutUnlocked(ServerPlayer player) {
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        return skills.root() && skills.hasSpecialization();
    }

    /**
     * Rejects the reservation when onLivingHurt recorded a direct melee hit this tick or the tick
     * before, or when the previous reservation's ready tick is still ahead. Example: attackDelay
     * 12 at now 100 stores 112, so calls at ticks 101 to 111 fail and a call at 112 succeeds.
     */
    public static boolean tryReserveWindCut(ServerPlayer player, long now, long attackDelay) {
        if (!isWindCutUnlocked(player)) {
            return false;
        }
        CompoundTag state = AssassinState.get(player);
        if (now - state.m_128454_("last_melee_hit_tick") <= 1L
                || state.m_128454_("wind_cut_ready_tick") > now) {
            return false;
        }

        state.m_128356_("wind_cut_ready_tick", now + attackDelay);
        return true;
    }

    public static double windCutDamageMultiplier(ServerPlayer player, long now) {
        return 1.0D;
    }

    /**
     * Shift presses are ignored. Activation needs the root node, canAct, and an expired hidden
     * cooldown. The cooldown is set before the opener starts, so a press at tick 1000 blocks
     * further presses until tick 1200.
     */
    public static void handleClassAbilityInput(ServerPlayer player, boolean shifted) {
        if (shifted) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        if (!skills.root() || !canAct(player)) {
            return;
        }
        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128454_("hidden_cooldown_until") > now) {
            return;
        }

        state.m_128356_("hidden_cooldown_until", now + HIDDEN_COOLDOWN_TICKS);
        startOpener(player, skills, state, now);
        // Refreshing the modifiers here applies the opener's reach, speed and movement bonuses in
        // this tick rather than at the next player tick.
        updateModifiers(player, skills, now);
    }

    /**
     * A parry needs a specialization and an item that AssassinWeaponUtil accepts as a parry
     * weapon. All three timestamps are written together, so a window that never catches a hit
     * still costs the full 180-tick cooldown.
     */
    public static void tryStartParry(ServerPlayer player) {
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        if (!skills.root() || !skills.hasSpecialization() || !canAct(player)
                || !AssassinWeaponUtil.isParryWeapon(player.m_21205_())) {
            return;
        }

        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (now - state.m_128454_("last_parry_input_at") < INPUT_DEBOUNCE_TICKS
                || state.m_128454_("parry_cooldown_until") > now) {
            return;
        }

        state.m_128356_("last_parry_input_at", now);
        state.m_128356_("parry_until", now + PARRY_WINDOW_TICKS);
        state.m_128356_("parry_cooldown_until", now + PARRY_COOLDOWN_TICKS);
    }

    /**
     * Called with the old and new skill snapshots. Losing the root clears temporary state and
     * cooldowns. A specialization switch after the initial snapshot wipes the per-branch timers,
     * so no timer from the old branch carries over.
     */
    public static void onSkillsChanged(
            ServerPlayer player,
            AssassinSkills.Snapshot previous,
            AssassinSkills.Snapshot current,
            boolean initial
    ) {
        // ensureTickClock can wipe all temporary state when the stored clock version differs. It
        // must therefore run before the modifiers are rebuilt below.
        ensureTickClock(player);
        cleanupLegacy(player);
        if (!current.root()) {
            clearTemporary(player, true);
            return;
        }
        if (!initial && previous.specialization() != current.specialization()) {
            clearSpecializationState(player);
        }
        updateModifiers(player, current, ClassRuntimeClock.now(player));
    }

    /**
     * Registered as the roll listener by initializeRollHook. last_roll_tick stops a second roll
     * event in the same tick from reapplying effects. Each accepted roll gives a 10-tick effect at
     * amplifier 2. For Guess it also gives 10 ticks of true invisibility, which does not shorten
     * an invisibility session that is already active.
     */
    private static void onCombatRoll(ServerPlayer player) {
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        if (!skills.root() || !canAct(player)) {
            return;
        }

        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (state.m_128454_("last_roll_tick") == now) {
            return;
        }
        state.m_128356_("last_roll_tick", now);

        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 10, 2, false, false, true));
        if (skills.specialization() == AssassinSkills.Specialization.GUESS) {
            grantTrueInvisibility(player, state, now, 10L);
        }
        updateModifiers(player, skills, now);
    }

    /**
     * HIGHEST priority lets the parry cancel the attack ahead of lower-priority listeners. Only
     * hasSpecialization is checked here, not the root node. Removing parry_until on success means
     * one window blocks one hit.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onParryAttack(LivingAttackEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        if (skills.hasSpecialization()
                && state.m_128454_("parry_until") > now
                && ParryDamageClassifier.isParryable(event.getSource())) {
            // Cancels the attack outright; sources that are not parryable fall through to normal damage.
            state.m_128473_("parry_until");
            CoreNetwork.sendParrySuccess(player);
            event.setCanceled(true);
        }
    }

    /**
     * LOWEST priority makes these multipliers act on the amount that other listeners have already
     * set. Cancelled events are delivered to this handler but return at once.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }

        // Any root Assassin takes half damage from this damage type, whoever the attacker is. This
        // runs before the attacker checks below, so it also applies when there is no player
        // attacker.
        if (event.getEntity() instanceof ServerPlayer victim) {
            AssassinSkills.Snapshot victimSkills = AssassinSkills.get(victim);
            if (victimSkills.root() && event.getSource().m_276093_(DamageTypes.f_268671_)) {
                event.setAmount(event.getAmount() * 0.5F);
            }
        }

        // Attacker bonuses need a player source that is not the victim, and a damage type other
        // than the one the damage and death handlers also exclude.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)
                || event.getEntity() == attacker
                || event.getSource().m_276093_(DamageTypes.f_268440_)) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(attacker);
        if (!skills.root()) {
            return;
        }

        CompoundTag state = AssassinState.get(attacker);
        long now = ClassRuntimeClock.now(attacker);
        // Records the tick of each direct melee hit. tryReserveWindCut uses it to refuse a Wind
        // Cut in the same or the next tick.
        if (isDirectMelee(event, attacker)) {
            state.m_128356_("last_melee_hit_tick", now);
        }

        // Coup execute: a target below half health takes 1.5x. Max health is floored at 1 so the
        // ratio never divides by zero. Example: 8 of 20 HP gives 0.4, so 6 damage becomes 9.
        if (skills.specialization() == AssassinSkills.Specialization.COUP
                && event.getEntity().m_21223_() / Math.max(1.0F, event.getEntity().m_21233_()) < 0.5F) {
            event.setAmount(event.getAmount() * 1.5F);
        }

        // The opener bonus multiplies on top of the Coup bonus. Example: deadlyOpening 2 gives
        // 120%, so 9 damage becomes 9 * 2.2 = 19.8.
        boolean meleeOpener = isDirectMelee(event, attacker)
                && state.m_128454_("opener_until") > now;
        if (!meleeOpener) {
            return;
        }

        event.setAmount(event.getAmount() * (1.0F + openerBonusPercent(skills) / 100.0F));
        // Bloody Strike fires on at most one hit per opener: startOpener and endOpener clear
        // bloody_used. The mastery-based cooldown must also have run out. The strike also opens a
        // 320-tick window for the 10% Hunter movement modifier.
        if (skills.specialization() == AssassinSkills.Specialization.HUNTER
                && !state.m_128471_("bloody_used")
                && state.m_128454_("bloody_cooldown_until") <= now) {
            state.m_128379_("bloody_used", true);
            state.m_128356_("bloody_cooldown_until", now + bloodyCooldown(skills));
            state.m_128356_("hunter_move_until", now + 320L);
            applyBloodyStrike(event.getEntity());
        }
    }

    /**
     * Totals the damage dealt while an opener is active, capped at 1,000,000, for the vampirism
     * check in endOpener and for the HUD. Unlike the bonus in onLivingHurt, this total is not
     * limited to direct melee.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDamageResolved(LivingDamageEvent event) {
        if (event.isCanceled()
                || event.getAmount() <= 0.0F
                || event.getEntity() == event.getSource().m_7639_()
                || event.getSource().m_276093_(DamageTypes.f_268440_)
                || !(event.getSource().m_7639_() instanceof ServerPlayer attacker)) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(attacker);
        if (!skills.root()) {
            return;
        }
        CompoundTag state = AssassinState.get(attacker);
        if (state.m_128454_("opener_until") > ClassRuntimeClock.now(attacker)) {
            state.m_128350_(
                    "opener_damage",
                    Math.min(1_000_000.0F, state.m_128457_("opener_damage") + event.getAmount())
            );
        }
    }

    /**
     * A dying player loses temporary state but keeps cooldowns. When a Coup Assassin kills
     * something, a fresh opener starts without touching the hidden cooldown. A running opener is
     * ended first, so it still pays out vampirism. With mastery, the kill also gives 60 ticks of
     * kill movement.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            clearTemporary(victim, false);
        }

        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)
                || event.getEntity() == attacker
                || event.getSource().m_276093_(DamageTypes.f_268440_)) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(attacker);
        if (!skills.root() || skills.specialization() != AssassinSkills.Specialization.COUP) {
            return;
        }

        CompoundTag state = AssassinState.get(attacker);
        long now = ClassRuntimeClock.now(attacker);
        startOpener(attacker, skills, state, now);
        if (skills.specializationMastery() > 0) {
            state.m_128356_("kill_move_until", now + 60L);
        }
    }

    /**
     * Acts only in the END phase. When the skill snapshot disagrees with the soulrise_assassin
     * tag, the snapshot is marked dirty and read again, so a tag change takes effect within one
     * tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        boolean classTag = player.m_19880_().contains("soulrise_assassin");
        if (skills.root() != classTag) {
            AssassinSkills.markDirty(player);
            skills = AssassinSkills.get(player);
        }
        long now = ClassRuntimeClock.now(player);
        // A non-Assassin's HUD is cleared only when the player has none of the other class tags,
        // so this handler does not blank another class's HUD.
        if (!skills.root()) {
            if (!player.m_19880_().contains("soulrise_swordsman")
                    && !player.m_19880_().contains("soulrise_tank")
                    && !player.m_19880_().contains("soulrise_ranger")
                    && !player.m_19880_().contains("soulrise_mage")) {
                ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
            }
            return;
        }
        CompoundTag state = AssassinState.get(player);

        // Openers end by polling their deadline here, not through an event. This is where
        // vampirism pays out for an opener that simply runs out.
        if (state.m_128454_("opener_until") > 0L
                && state.m_128454_("opener_until") <= now) {
            endOpener(player, skills, state);
        }
        // Tracking ends early when the effect itself is gone, even though the stored deadline is
        // still ahead. This stops the Guess movement bonus and regeneration together with the
        // effect.
        boolean trulyInvisible = hasTrueInvisibility(player);
        if (state.m_128454_("invisible_until") > 0L
                && (state.m_128454_("invisible_until") <= now || !trulyInvisible)) {
            // Invisibility expired or the effect is gone: drop the tracked state.
            state.m_128473_("invisible_until");
            state.m_128473_("guess_regen_next_at");
            trulyInvisible = false;
        }
        // The order matters. Regeneration sees the invisibility flag after the expiry check above.
        // Absorption is reconciled before the adrenaline expiry can remove it. Modifiers are
        // rebuilt from the updated deadlines before the HUD snapshot is built.
        tickGuessRegeneration(player, skills, state, now, trulyInvisible);
        reconcileTemporaryHp(player, state);
        if (state.m_128454_("adrenaline_hp_until") > 0L
                && state.m_128454_("adrenaline_hp_until") <= now) {
            removeTemporaryHp(player, state);
        }
        updateModifiers(player, skills, now);
        ClassHudSync.sync(player, buildHudSnapshot(player, skills));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cleanupLegacy(player);
            // Drop temporary state left over from the previous session.
            clearTemporary(player, false);
            AssassinSkills.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTemporary(player, false);
            AssassinSkills.remove(player);
            ClassHudSync.remove(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AssassinSkills.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AssassinSkills.markDirty(player);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTemporary(player, false);
            AssassinSkills.markDirty(player);
        }
    }

    /**
     * A null player means the sync covers every player on the list, so all of them are marked
     * dirty. Otherwise only the one player is marked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) {
            AssassinSkills.markDirty(event.getPlayer());
        } else {
            AssassinSkills.markAllDirty(event.getPlayerList().m_11314_());
        }
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        AssassinSkills.clear();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Restarting an active opener ends it first, so its damage is judged for vampirism before
     * opener_damage is reset to zero. Invisibility lasts as long as the opener, or at least 80
     * ticks for Guess.
     */
    private static void startOpener(ServerPlayer player, AssassinSkills.Snapshot skills, CompoundTag state, long now) {
        if (state.m_128454_("opener_until") > now) {
            endOpener(player, skills, state);
        }
        long duration = hiddenDurationTicks(skills);
        state.m_128356_("opener_until", now + duration);
        state.m_128350_("opener_damage", 0.0F);
        state.m_128473_("bloody_used");
        long invisibility = skills.specialization() == AssassinSkills.Specialization.GUESS
                ? Math.max(80L, duration)
                : duration;
        grantTrueInvisibility(player, state, now, invisibility);
        // Adrenaline adds 10 absorption on its own 120-tick cooldown. The counter goes 1, 2, then
        // on the third proc harmful effects are removed and the counter returns to 0.
        if (skills.specialization() == AssassinSkills.Specialization.ADRENALINE
                && state.m_128454_("adrenaline_cooldown_until") <= now) {
            state.m_128356_("adrenaline_cooldown_until", now + 120L);
            grantTemporaryHp(player, state, now, 10.0F);
            int count = state.m_128451_("adrenaline_count") + 1;
            if (count >= 3) {
                removeHarmfulEffects(player);
                count = 0;
            }
            state.m_128405_("adrenaline_count", count);
            // Mastery 1 gives a 60-tick effect at amplifier 0 plus 1 food and 2 saturation.
            // Mastery 2 or higher uses amplifier 1 with 2 food and 4 saturation.
            if (skills.specializationMastery() > 0) {
                int amplifier = skills.specializationMastery() >= 2 ? 1 : 0;
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, amplifier, false, false, true));
                grantControlledNourishment(player, skills.specializationMastery());
            }
        }
    }

    /**
     * Vampirism pays out only above 10 recorded damage. Rank 1 heals 4 and gives 1 food and 2
     * saturation; higher ranks heal 8 and give 2 food and 4 saturation. Food is capped at 20 and
     * saturation at the new food level. Reach is removed here directly; the other opener modifiers
     * fall away at the next updateModifiers.
     */
    private static void endOpener(ServerPlayer player, AssassinSkills.Snapshot skills, CompoundTag state) {
        float damage = state.m_128457_("opener_damage");
        if (skills.vampirism() > 0 && damage > 10.0F) {
            int rank = skills.vampirism();
            player.m_5634_(rank == 1 ? 4.0F : 8.0F);
            FoodData food = player.m_36324_();
            int foodGain = rank == 1 ? 1 : 2;
            float saturationGain = rank == 1 ? 2.0F : 4.0F;
            food.m_38705_(Math.min(20, food.m_38702_() + foodGain));
            food.m_38717_(Math.min(food.m_38702_(), food.m_38722_() + saturationGain));
        }

        state.m_128473_("opener_until");
        state.m_128473_("opener_damage");
        state.m_128473_("bloody_used");
        removeModifier(player, ForgeMod.ENTITY_REACH.get(), REACH_UUID);
    }

    /**
     * When the effect is active, the new deadline is the later of the stored deadline and now +
     * ticks. Example: stored 500, now 450 and ticks 10 keep 500 and reapply the effect for 50
     * ticks. The applied duration is never below 1 tick.
     */
    private static void grantTrueInvisibility(ServerPlayer player, CompoundTag state, long now, long ticks) {
        MobEffect effect = BuiltInRegistries.f_256974_.m_6612_(TRUE_INVISIBILITY).orElse(null);
        if (effect == null) {
            SoulRiseCore.LOGGER.error("Iron's Spells true invisibility effect is unavailable");
            return;
        }

        boolean extendingActiveInvisibility = hasTrueInvisibility(player);
        long activeDeadline = extendingActiveInvisibility ? state.m_128454_("invisible_until") : 0L;
        long deadline = Math.max(activeDeadline, now + ticks);
        if (!extendingActiveInvisibility) {
            // A new invisibility session starts a fresh regeneration timer;
            // extending an active one keeps the existing cadence.
            state.m_128473_("guess_regen_next_at");
        }
        state.m_128356_("invisible_until", deadline);
        player.m_7292_(new MobEffectInstance(effect, (int) Math.max(1L, deadline - now), 0, false, false, true));
    }

    /**
     * Heals 1 every 50 ticks while a Guess player is truly invisible. The first eligible tick only
     * schedules the heal, so invisibility starting at tick 100 heals at 150, 200 and so on. Any
     * failed condition clears the schedule, so the next session starts counting again.
     */
    private static void tickGuessRegeneration(
            ServerPlayer player,
            AssassinSkills.Snapshot skills,
            CompoundTag state,
            long now,
            boolean trulyInvisible
    ) {
        // Regeneration only ticks while truly invisible.
        if (skills.specialization() != AssassinSkills.Specialization.GUESS
                || !trulyInvisible
                || state.m_128454_("invisible_until") <= now) {
            state.m_128473_("guess_regen_next_at");
            return;
        }

        long next = state.m_128454_("guess_regen_next_at");
        if (next <= 0L) {
            state.m_128356_("guess_regen_next_at", now + 50L);
            return;
        }
        if (next <= now) {
            player.m_5634_(1.0F);
            state.m_128356_("guess_regen_next_at", now + 50L);
        }
    }

    /**
     * Rank 2 or higher gives 2 food and 4 saturation, otherwise 1 and 2. The caps are the same as
     * in endOpener.
     */
    private static void grantControlledNourishment(ServerPlayer player, int rank) {
        int foodGain = rank >= 2 ? 2 : 1;
        float saturationGain = rank >= 2 ? 4.0F : 2.0F;
        FoodData food = player.m_36324_();
        food.m_38705_(Math.min(20, food.m_38702_() + foodGain));
        food.m_38717_(Math.min(food.m_38702_(), food.m_38722_() + saturationGain));
    }

    /**
     * Replaces the adrenaline share instead of stacking it. The old share is taken off, then
     * amount is added on top of the absorption left from other sources. Example: 3 foreign
     * absorption plus 10 gives 13, recorded as total 13 and own 10, expiring after 60 ticks.
     */
    private static void grantTemporaryHp(ServerPlayer player, CompoundTag state, long now, float amount) {
        // Reconcile before replacing so damage taken during the previous grant is accounted for.
        reconcileTemporaryHp(player, state);
        removeTemporaryHp(player, state);
        float total = Math.max(0.0F, player.m_6103_()) + amount;
        player.m_7911_(total);
        state.m_128350_("adrenaline_hp", amount);
        state.m_128350_("adrenaline_absorption_total", total);
        state.m_128356_("adrenaline_hp_until", now + 60L);
    }

    /**
     * Counts any absorption lost since the last recorded total against the adrenaline share first.
     * Example: own 10, total 13, now 5 means 8 was lost, so own becomes 2. Gains from other
     * sources raise the recorded total but leave own unchanged. A share at or below 0.001 is
     * dropped.
     */
    private static void reconcileTemporaryHp(ServerPlayer player, CompoundTag state) {
        float own = Math.max(0.0F, state.m_128457_("adrenaline_hp"));
        if (own <= 0.0F) {
            return;
        }
        float previousTotal = Math.max(0.0F, state.m_128457_("adrenaline_absorption_total"));
        float currentTotal = Math.max(0.0F, player.m_6103_());
        if (currentTotal < previousTotal) {
            own = Math.max(0.0F, own - (previousTotal - currentTotal));
        }
        if (own <= 0.001F) {
            state.m_128473_("adrenaline_hp");
        } else {
            state.m_128350_("adrenaline_hp", own);
        }
        state.m_128350_("adrenaline_absorption_total", currentTotal);
    }

    /**
     * Reconciles first, then takes off only what is left of the adrenaline share, never below zero
     * absorption. Example: own 2 with absorption 5 leaves 3. All three adrenaline keys are then
     * removed.
     */
    private static void removeTemporaryHp(ServerPlayer player, CompoundTag state) {
        reconcileTemporaryHp(player, state);
        float own = Math.max(0.0F, state.m_128457_("adrenaline_hp"));
        if (own > 0.0F) {
            player.m_7911_(Math.max(0.0F, player.m_6103_() - own));
        }
        state.m_128473_("adrenaline_hp");
        state.m_128473_("adrenaline_hp_until");
        state.m_128473_("adrenaline_absorption_total");
    }

    /**
     * Bleeding is applied for 120 ticks only if that effect is registered. Then three built-in
     * effects follow, two for 120 ticks and one for 500. These use visible particles, unlike the
     * player's own buffs, which hide them.
     */
    private static void applyBloodyStrike(LivingEntity target) {
        MobEffect bleeding = BuiltInRegistries.f_256974_.m_6612_(BLEEDING).orElse(null);
        if (bleeding != null) {
            target.m_7292_(new MobEffectInstance(bleeding, 120, 0, false, true, true));
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 0, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 500, 0, false, true, true));
    }

    /**
     * Loops over a copy because removing effects while walking the live collection would change it
     * during iteration.
     */
    private static void removeHarmfulEffects(ServerPlayer player) {
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                player.m_21195_(effect.m_19544_());
            }
        }
    }

    /**
     * Rebuilds every class modifier from the stored deadlines on each call. A deadline that has
     * passed gives amount 0, which setModifier turns into a removal, so expiry needs no separate
     * cleanup. MULTIPLY_TOTAL bonuses compound: an opener with hiddenMovement 2 (90%) plus
     * Hunter's 10% gives 1.9 * 1.1 = 2.09x speed.
     */
    private static void updateModifiers(ServerPlayer player, AssassinSkills.Snapshot skills, long now) {
        CompoundTag state = AssassinState.get(player);

        setModifier(player, PuffishAttributes.STEALTH, STEALTH_UUID,
                "soulrise_assassin_specialization_stealth",
                skills.hasSpecialization() ? 0.15D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, ForgeMod.ENTITY_REACH.get(), REACH_UUID,
                "soulrise_assassin_opener_reach",
                skills.deepStealth() && state.m_128454_("opener_until") > now ? 0.5D : 0.0D,
                AttributeModifier.Operation.ADDITION);
        removeModifier(player, Attributes.f_22279_, LEGACY_ROLL_MOVE_UUID);

        // Guess invisibility speed is 10% at mastery 1, 20% at 2 or more, otherwise 0. Coup's kill
        // speed below follows the same pattern with 15% and 25%.
        int invisMove = skills.specialization() == AssassinSkills.Specialization.GUESS
                ? (skills.specializationMastery() == 1 ? 10 : skills.specializationMastery() >= 2 ? 20 : 0)
                : 0;
        setModifier(player, Attributes.f_22279_, INVIS_MOVE_UUID,
                "soulrise_assassin_invisibility_movement",
                state.m_128454_("invisible_until") > now ? invisMove / 100.0D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        int killMove = skills.specialization() == AssassinSkills.Specialization.COUP
                ? (skills.specializationMastery() == 1 ? 15 : skills.specializationMastery() >= 2 ? 25 : 0)
                : 0;
        setModifier(player, Attributes.f_22279_, KILL_MOVE_UUID,
                "soulrise_assassin_kill_movement",
                state.m_128454_("kill_move_until") > now ? killMove / 100.0D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22279_, HUNTER_MOVE_UUID,
                "soulrise_assassin_hunter_movement",
                state.m_128454_("hunter_move_until") > now ? 0.10D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player, Attributes.f_22283_, HIDDEN_ATTACK_SPEED_UUID,
                "soulrise_assassin_hidden_attack_speed",
                state.m_128454_("opener_until") > now
                        ? hiddenAttackSpeedPercent(skills) / 100.0D
                        : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        // This 50/90 rule is repeated in printStatus, so the two must be changed together.
        int hiddenMovement = skills.hiddenMovement() == 1 ? 50 : skills.hiddenMovement() >= 2 ? 90 : 0;
        setModifier(player, Attributes.f_22279_, HIDDEN_MOVE_UUID,
                "soulrise_assassin_hidden_movement",
                state.m_128454_("opener_until") > now ? hiddenMovement / 100.0D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        removeModifier(player, EntityAttributes_CombatRoll.RECHARGE, LEGACY_ROLL_RECHARGE_UUID);
    }

    /**
     * Wipes the timers of every specialization, then temporary HP and true invisibility.
     * opener_until, hidden_cooldown_until and bloody_used are left untouched.
     */
    private static void clearSpecializationState(ServerPlayer player) {
        CompoundTag state = AssassinState.get(player);
        state.m_128473_("parry_until");
        state.m_128473_("parry_cooldown_until");
        state.m_128473_("invisible_until");
        state.m_128473_("kill_move_until");
        state.m_128473_("hunter_move_until");
        state.m_128473_("bloody_cooldown_until");
        state.m_128473_("adrenaline_cooldown_until");
        state.m_128473_("adrenaline_count");
        state.m_128473_("guess_regen_next_at");
        removeTemporaryHp(player, state);
        removeTrueInvisibility(player);
    }

    /**
     * Shared teardown. removeTemporaryHp runs before AssassinState.clearTemporary so it reads the
     * adrenaline keys while they are still in the tag. The teardown also removes modifiers,
     * invisibility and Wind Cut ownership, and blanks the HUD.
     */
    private static void clearTemporary(ServerPlayer player, boolean clearCooldowns) {
        CompoundTag state = AssassinState.get(player);
        removeTemporaryHp(player, state);
        AssassinState.clearTemporary(state, clearCooldowns);
        removeModifiers(player);
        removeTrueInvisibility(player);
        cleanupLegacy(player);
        WindCutRuntime.removeOwner(player.m_20148_());
        ClassHudSync.sync(player, ClassHudSnapshot.EMPTY);
    }

    /**
     * Public entry point for progression resets. Cooldowns are cleared as well.
     */
    public static void clearForProgressionReset(ServerPlayer player) {
        clearTemporary(player, true);
    }

    /**
     * Deadlines are stored as ClassRuntimeClock ticks. When the stored clock_version differs from
     * VERSION, all temporary state and cooldowns are cleared, and the version is then written into
     * the tag that is read again after clearing.
     */
    private static void ensureTickClock(ServerPlayer player) {
        CompoundTag state = AssassinState.get(player);
        if (state.m_128451_("clock_version") == ClassRuntimeClock.VERSION) {
            return;
        }
        clearTemporary(player, true);
        state = AssassinState.get(player);
        state.m_128405_("clock_version", ClassRuntimeClock.VERSION);
    }

    /**
     * Removes three keys from the player's persistent data and the legacy opener modifier. Each
     * step does nothing when the key or modifier is absent, so repeated calls are harmless.
     */
    private static void cleanupLegacy(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_("soulrise_base_assassin_hidden_until");
        data.m_128473_("soulrise_base_assassin_failure_streak");
        data.m_128473_("soulrise_base_assassin_opener_applied");
        removeModifier(player, Attributes.f_22281_, LEGACY_OPENER_UUID);
    }

    private static void removeTrueInvisibility(ServerPlayer player) {
        BuiltInRegistries.f_256974_.m_6612_(TRUE_INVISIBILITY).ifPresent(player::m_21195_);
    }

    /**
     * Returns false when the effect is not registered, so the invisibility checks then treat the
     * player as not invisible.
     */
    private static boolean hasTrueInvisibility(ServerPlayer player) {
        MobEffect effect = BuiltInRegistries.f_256974_.m_6612_(TRUE_INVISIBILITY).orElse(null);
        return effect != null && player.m_21023_(effect);
    }

    /**
     * Covers every id that updateModifiers can add, plus the two legacy movement and recharge ids.
     */
    private static void removeModifiers(ServerPlayer player) {
        removeModifier(player, ForgeMod.ENTITY_REACH.get(), REACH_UUID);
        removeModifier(player, PuffishAttributes.STEALTH, STEALTH_UUID);
        removeModifier(player, Attributes.f_22279_, LEGACY_ROLL_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, INVIS_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, KILL_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, HUNTER_MOVE_UUID);
        removeModifier(player, Attributes.f_22279_, HIDDEN_MOVE_UUID);
        removeModifier(player, Attributes.f_22283_, HIDDEN_ATTACK_SPEED_UUID);
        removeModifier(player, EntityAttributes_CombatRoll.RECHARGE, LEGACY_ROLL_RECHARGE_UUID);
    }

    /**
     * A zero amount removes the modifier, an identical amount and operation is left in place, and
     * anything else replaces it. This keeps the every-tick updateModifiers call from re-adding
     * modifiers that have not changed. Attributes the player does not have are skipped.
     */
    private static void setModifier(
            ServerPlayer player,
            net.minecraft.world.entity.ai.attributes.Attribute attribute,
            UUID id,
            String name,
            double amount,
            AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier old = instance.m_22111_(id);
        if (amount == 0.0D) {
            if (old != null) {
                instance.m_22120_(id);
            }
            return;
        }
        if (old != null && Double.compare(old.m_22218_(), amount) == 0 && old.m_22217_() == operation) {
            return;
        }
        if (old != null) {
            instance.m_22120_(id);
        }
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    private static void removeModifier(
            ServerPlayer player,
            net.minecraft.world.entity.ai.attributes.Attribute attribute,
            UUID id
    ) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) {
            instance.m_22120_(id);
        }
    }

    /**
     * All three source checks must pass: the attacker itself as the source entity, the named
     * damage type, and the absence of the named tag.
     */
    private static boolean isDirectMelee(LivingHurtEvent event, ServerPlayer attacker) {
        return event.getSource().m_7640_() == attacker
                && event.getSource().m_276093_(DamageTypes.f_268464_)
                && !event.getSource().m_269533_(DamageTypeTags.f_268524_);
    }

    /**
     * A base of 20 or 60 ticks is scaled by 0, 10, 20 or 30% and rounded. Example: deepStealth
     * with hiddenDuration 3 gives round(60 * 1.3) = 78 ticks; without deepStealth, rank 1 gives
     * round(20 * 1.1) = 22.
     */
    private static long hiddenDurationTicks(AssassinSkills.Snapshot skills) {
        long base = skills.deepStealth() ? DEEP_OPENER_TICKS : BASE_OPENER_TICKS;
        int extensionPercent = switch (skills.hiddenDuration()) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            default -> 0;
        };
        return Math.round(base * (1.0D + extensionPercent / 100.0D));
    }

    /**
     * Base 30% plus attackTempo (10, 20 or 30) plus acceleratedExit (15 or 25), for a maximum of
     * 30 + 30 + 25 = 85%.
     */
    private static int hiddenAttackSpeedPercent(AssassinSkills.Snapshot skills) {
        int total = 30;
        total += switch (skills.attackTempo()) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            default -> 0;
        };
        total += switch (skills.acceleratedExit()) {
            case 1 -> 15;
            case 2 -> 25;
            default -> 0;
        };
        return total;
    }

    /**
     * The bonus is 75% with no rank, then 85, 120 and 150. Ranks outside 1 to 3 fall back to 75.
     */
    private static int openerBonusPercent(AssassinSkills.Snapshot skills) {
        return switch (skills.deadlyOpening()) {
            case 1 -> 85;
            case 2 -> 120;
            case 3 -> 150;
            default -> 75;
        };
    }

    /**
     * The Bloody Strike cooldown shortens with mastery: 500 ticks, then 400, then 200.
     */
    private static long bloodyCooldown(AssassinSkills.Snapshot skills) {
        return skills.specializationMastery() == 1 ? 400L
                : skills.specializationMastery() >= 2 ? 200L : 500L;
    }

    /**
     * Passes deadlines as stored rather than as remaining durations. The absorption and opener
     * damage values are read straight from the tag.
     */
    private static ClassHudSnapshot buildHudSnapshot(ServerPlayer player, AssassinSkills.Snapshot skills) {
        CompoundTag state = AssassinState.get(player);
        return ClassHudSnapshot.assassin(
                state.m_128454_("parry_cooldown_until"),
                skills.specialization().ordinal(),
                state.m_128454_("hidden_cooldown_until"),
                state.m_128454_("opener_until"),
                openerBonusPercent(skills),
                hiddenAttackSpeedPercent(skills),
                state.m_128454_("invisible_until"),
                state.m_128454_("bloody_cooldown_until"),
                state.m_128454_("adrenaline_cooldown_until"),
                state.m_128451_("adrenaline_count"),
                state.m_128457_("adrenaline_hp"),
                state.m_128457_("opener_damage"),
                skills.vampirism()
        );
    }

    /**
     * The command tree is gated by a level-2 check. Each subcommand resolves the executing player,
     * so it can fail with CommandSyntaxException when the source is not a player.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("soulrise_assassin")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(ctx -> printStatus(ctx.getSource())))
                .then(Commands.m_82127_("force_hidden").executes(ctx -> forceHidden(ctx.getSource())))
                .then(Commands.m_82127_("reset").executes(ctx -> reset(ctx.getSource())))
                .then(Commands.m_82127_("reset_progression").executes(ctx -> resetProgression(ctx.getSource()))));
    }

    /**
     * Prints three lines: tree points and ranks, opener numbers with remaining times in seconds,
     * and specialization cooldowns with the adrenaline count.
     */
    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "[SoulRise] Assassin root=%s points=%d/%d/%d row1=%s row2=%d/%d/%d spec=%s row4=%d/%d/%d/%d",
                skills.root(), ClassTreeProgression.earnedPoints(player),
                ClassTreeProgression.spentPoints(player, AssassinTreeDefinition.INSTANCE),
                ClassTreeProgression.availablePoints(player, AssassinTreeDefinition.INSTANCE),
                skills.deepStealth(), skills.deadlyOpening(), skills.hiddenDuration(),
                skills.attackTempo(), skills.specialization(), skills.hiddenMovement(),
                skills.acceleratedExit(), skills.specializationMastery(), skills.vampirism()
        )), false);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "[SoulRise] Hidden duration=%.1fs CD=%.1fs active=%.1fs +%d%% damage +%d%% "
                        + "attack speed +%d%% movement damage=%.2f invis=%.1fs parryCD=%.1fs",
                hiddenDurationTicks(skills) / 20.0D,
                remaining(state, "hidden_cooldown_until", now),
                remaining(state, "opener_until", now),
                openerBonusPercent(skills),
                hiddenAttackSpeedPercent(skills),
                skills.hiddenMovement() == 1 ? 50 : skills.hiddenMovement() >= 2 ? 90 : 0,
                state.m_128457_("opener_damage"),
                remaining(state, "invisible_until", now),
                remaining(state, "parry_cooldown_until", now)
        )), false);
        source.m_288197_(() -> Component.m_237113_(String.format(
                Locale.ROOT,
                "[SoulRise] BloodyCD=%.1fs AdrenalineCD=%.1fs procs=%d/3 absorptionHP=%.1f",
                remaining(state, "bloody_cooldown_until", now),
                remaining(state, "adrenaline_cooldown_until", now),
                state.m_128451_("adrenaline_count"),
                state.m_128457_("adrenaline_hp")
        )), false);
        return 1;
    }

    /**
     * Starts an opener without checking or setting the hidden cooldown and without calling
     * updateModifiers. The player tick applies the modifiers at its next END phase.
     */
    private static int forceHidden(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        AssassinSkills.Snapshot skills = AssassinSkills.get(player);
        if (!skills.root()) {
            source.m_81352_(Component.m_237113_("[SoulRise] Select Assassin first."));
            return 0;
        }
        CompoundTag state = AssassinState.get(player);
        long now = ClassRuntimeClock.now(player);
        startOpener(player, skills, state, now);
        source.m_288197_(() -> Component.m_237113_(
                "[SoulRise] Forced one server-authoritative Hidden activation."
        ), false);
        return 1;
    }

    /**
     * Clears temporary state including cooldowns, the same as clearForProgressionReset.
     */
    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        clearTemporary(player, true);
        source.m_288197_(() -> Component.m_237113_(
                "[SoulRise] Assassin temporary state and cooldowns reset."
        ), false);
        return 1;
    }

    /**
     * Delegates entirely to ClassTreeProgression.reset; runtime state is not touched here
     * directly.
     */
    private static int resetProgression(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ClassTreeProgression.reset(player, AssassinTreeDefinition.INSTANCE);
        source.m_288197_(() -> Component.m_237113_("[SoulRise] Assassin progression and runtime reset."), false);
        return 1;
    }

    /**
     * Seconds left before a deadline. A missing or past deadline is clamped to 0 ticks before
     * conversion.
     */
    private static double remaining(CompoundTag state, String key, long now) {
        return ClassRuntimeClock.seconds(Math.max(0L, state.m_128454_(key) - now));
    }

    /**
     * Shared gate for the ability, parry and roll paths.
     */
    private static boolean canAct(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_5803_();
    }
}
