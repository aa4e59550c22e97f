/*
 * Scales the knockback that server players take according to the class tag they carry, and adds an
 * operator command to inspect that scaling. The Forge knockback handler builds a KnockbackState
 * from the player's tags and the swordsman and guardian runtimes, then multiplies the event's
 * current strength by it. When the debug tag is present, the handler also stores the before and
 * after figures in the player's persistent data and logs them. The command's status branch reads
 * those figures back next to a fresh, non-consuming resolution, and its test branch forces parry
 * or guard state while it calls m_147240_.
 */
package io.github.galsario.soulrisecore.knockback;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.galsario.soulrisecore.SoulRiseCore;
import io.github.galsario.soulrisecore.combat.ClassRuntimeClock;
import io.github.galsario.soulrisecore.combat.guardian.GuardianRuntime;
import io.github.galsario.soulrisecore.combat.swordsman.SwordsmanRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KnockbackHooks {
    /**
     * resolveState checks the swordsman tag before the tank tag, so a player carrying both gets
     * only the swordsman treatment.
     */
    private static final String SWORDSMAN_TAG = "soulrise_swordsman";
    private static final String TANK_TAG = "soulrise_tank";
    private static final String ASSASSIN_TAG = "soulrise_assassin";
    private static final String RANGER_TAG = "soulrise_ranger";
    private static final String MAGE_TAG = "soulrise_mage";

    public static final String TANK_GUARD_APPLIED = "soulrise_base_tank_guard_applied";

    /**
     * Only players holding this tag get their events recorded, and the test command refuses to run
     * without it.
     */
    private static final String DEBUG_TAG = "soulrise_knockback_debug";
    /**
     * recordDebugEvent writes these keys, printStatus reads them and clearDebugData removes them,
     * so a new key has to be added in all three places.
     */
    private static final String DEBUG_EVENT_COUNT = "soulrise_core_knockback_event_count";
    private static final String DEBUG_LAST_ORIGINAL = "soulrise_core_knockback_last_original";
    private static final String DEBUG_LAST_INPUT = "soulrise_core_knockback_last_input";
    private static final String DEBUG_LAST_FINAL = "soulrise_core_knockback_last_final";
    private static final String DEBUG_LAST_MULTIPLIER = "soulrise_core_knockback_last_multiplier";
    private static final String DEBUG_LAST_CLASS = "soulrise_core_knockback_last_class";
    private static final String DEBUG_LAST_PARRY = "soulrise_core_knockback_last_parry";
    private static final String DEBUG_LAST_GUARD = "soulrise_core_knockback_last_guard";

    /**
     * Each value multiplies the incoming strength, so a 0.4 hit during a parry becomes 0.4 × 0.15
     * = 0.06.
     */
    private static final float SWORDSMAN_PARRY_MULTIPLIER = 0.15F;
    private static final float TANK_PASSIVE_MULTIPLIER = 0.75F;
    private static final float TANK_GUARD_MULTIPLIER = 0.20F;
    private static final float TANK_FORTIFIED_MULTIPLIER = 0.10F;

    /**
     * The test passes this strength to m_147240_, and a forced parry window ends this many clock
     * ticks after the current time.
     */
    private static final double SYNTHETIC_TEST_STRENGTH = 1.0;
    private static final long SYNTHETIC_PARRY_WINDOW_TICKS = 6L;

    private KnockbackHooks() {
    }

    /**
     * LOWEST priority runs this after handlers at higher priorities, so getStrength already
     * includes their changes and this multiplier compounds on top of them, while
     * getOriginalStrength still gives the value from before any handler.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // Non-player entities, and any entity that is not a ServerPlayer, keep their knockback
        // unchanged.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        long now = ClassRuntimeClock.now(player);
        // Passing true makes the swordsman branch call consumeParryKnockback instead of
        // isParryWindowActive; printStatus passes false so the status command uses only the window
        // check.
        KnockbackState state = resolveState(player, now, true);

        float inputStrength = event.getStrength();
        float finalStrength = inputStrength * state.multiplier();

        // At a multiplier of exactly 1 the event is left as earlier handlers set it.
        if (state.multiplier() != 1.0F) {
            event.setStrength(finalStrength);
        }

        // Recording happens whatever the multiplier is, so unscaled hits are counted too.
        if (player.m_19880_().contains(DEBUG_TAG)) {
            recordDebugEvent(player, event.getOriginalStrength(), inputStrength, finalStrength, state);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        registerCommands(event.getDispatcher());
    }

    /**
     * Builds one root literal guarded by m_6761_(2), with three branches: debug (on, off, reset),
     * status, and test (bare, parry or guard). Each executor returns 1 on success or 0 on refusal,
     * as Brigadier expects.
     */
    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("soulrise_knockback")
                        .requires(source -> source.m_6761_(2))
                        .then(
                                Commands.m_82127_("debug")
                                        .then(
                                                Commands.m_82127_("on")
                                                        .executes(context -> setDebug(context.getSource(), true))
                                        )
                                        .then(
                                                Commands.m_82127_("off")
                                                        .executes(context -> setDebug(context.getSource(), false))
                                        )
                                        .then(
                                                Commands.m_82127_("reset")
                                                        .executes(context -> resetDebug(context.getSource()))
                                        )
                        )
                        .then(
                                Commands.m_82127_("status")
                                        .executes(context -> printStatus(context.getSource()))
                        )
                        .then(
                                Commands.m_82127_("test")
                                        .executes(context -> runSyntheticTest(context.getSource(), TestMode.CURRENT))
                                        .then(
                                                Commands.m_82127_("parry")
                                                        .executes(context -> runSyntheticTest(context.getSource(), TestMode.PARRY))
                                        )
                                        .then(
                                                Commands.m_82127_("guard")
                                                        .executes(context -> runSyntheticTest(context.getSource(), TestMode.GUARD))
                                        )
                        )
        );
    }

    private static int setDebug(CommandSourceStack source, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        if (enabled) {
            player.m_20049_(DEBUG_TAG);
            source.m_288197_(() -> Component.m_237113_(
                    "[SoulRise] Knockback debug enabled for this player. Use /soulrise_knockback status."
            ), false);
        } else {
            player.m_20137_(DEBUG_TAG);
            source.m_288197_(() -> Component.m_237113_(
                    "[SoulRise] Knockback debug disabled."
            ), false);
        }

        return 1;
    }

    private static int resetDebug(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // Only the stored counters are removed; the debug tag stays, so recording carries on from
        // a count of zero.
        clearDebugData(player.getPersistentData());

        source.m_288197_(() -> Component.m_237113_(
                "[SoulRise] Knockback diagnostic counters cleared."
        ), false);

        return 1;
    }

    private static int printStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        CompoundTag data = player.getPersistentData();
        long now = ClassRuntimeClock.now(player);
        // false keeps the status query on the non-consuming isParryWindowActive path.
        KnockbackState state = resolveState(player, now, false);
        String classTags = classTags(player);
        double attributeValue = player.m_21133_(Attributes.f_22278_);

        source.m_288197_(() -> Component.m_237113_(
                String.format(
                        Locale.ROOT,
                        "[SoulRise] KB status: class=%s, parry=%s, Guard=%s, Core multiplier=%.2f, vanilla attribute=%.3f, debug=%s",
                        classTags,
                        state.parryActive(),
                        state.guardActive(),
                        state.multiplier(),
                        attributeValue,
                        player.m_19880_().contains(DEBUG_TAG)
                )
        ), false);

        // CompoundTag getters return 0, false or an empty string for missing keys, so after a
        // reset this line shows zeros and emptyAsNone turns the blank class into "none".
        source.m_288197_(() -> Component.m_237113_(
                String.format(
                        Locale.ROOT,
                        "[SoulRise] KB events=%d; last class=%s, parry=%s, Guard=%s, multiplier=%.2f, original=%.3f, pre-Core=%.3f, final=%.3f",
                        data.m_128454_(DEBUG_EVENT_COUNT),
                        emptyAsNone(data.m_128461_(DEBUG_LAST_CLASS)),
                        data.m_128471_(DEBUG_LAST_PARRY),
                        data.m_128471_(DEBUG_LAST_GUARD),
                        data.m_128457_(DEBUG_LAST_MULTIPLIER),
                        data.m_128457_(DEBUG_LAST_ORIGINAL),
                        data.m_128457_(DEBUG_LAST_INPUT),
                        data.m_128457_(DEBUG_LAST_FINAL)
                )
        ), false);

        return 1;
    }

    /**
     * Runs in a fixed order: the checks, then saving the prior runtime state, then forcing the
     * chosen state, then calling m_147240_, then restoring in finally even if that call throws.
     */
    private static int runSyntheticTest(CommandSourceStack source, TestMode mode) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        // Without the debug tag the handler would record nothing, so the test would leave status
        // unchanged; returning 0 reports the command as failed.
        if (!player.m_19880_().contains(DEBUG_TAG)) {
            source.m_81352_(Component.m_237113_(
                    "[SoulRise] Enable /soulrise_knockback debug on before a synthetic test."
            ));

            return 0;
        }

        if (mode == TestMode.PARRY && !player.m_19880_().contains(SWORDSMAN_TAG)) {
            source.m_81352_(Component.m_237113_(
                    "[SoulRise] The parry test requires the Swordsman root."
            ));

            return 0;
        }

        if (mode == TestMode.GUARD && !player.m_19880_().contains(TANK_TAG)) {
            source.m_81352_(Component.m_237113_(
                    "[SoulRise] The Guard test requires the Guardian root."
            ));

            return 0;
        }

        // Both values are captured before anything is forced, so finally can put back exactly what
        // was there.
        long previousParryUntil = SwordsmanRuntime.getParryUntilForDiagnostics(player);
        boolean previousGuard = GuardianRuntime.isGuardActive(player);

        try {
            if (mode == TestMode.PARRY) {
                // With a clock time of 1000, the forced window runs until 1006.
                SwordsmanRuntime.setParryUntilForDiagnostics(
                        player,
                        ClassRuntimeClock.now(player) + SYNTHETIC_PARRY_WINDOW_TICKS
                );

                // The handler checks the parry through consumeParryKnockback rather than the
                // window alone, so the mark is set as well as the window.
                SwordsmanRuntime.markParryKnockbackForDiagnostics(player);
            } else if (mode == TestMode.GUARD) {
                GuardianRuntime.setGuardActiveForDiagnostics(player, true);
            }

            // These calls sit inside the try so that the forced parry or guard state is in place
            // while the handler runs for this knockback.
            player.m_20256_(Vec3.f_82478_);
            player.m_147240_(SYNTHETIC_TEST_STRENGTH, 0.0, 1.0);
        } finally {
            // Restore the runtime state the forced test overrode.
            if (mode == TestMode.PARRY) {
                // CURRENT forced nothing, so it falls through both branches and restores nothing.
                SwordsmanRuntime.setParryUntilForDiagnostics(player, previousParryUntil);
            } else if (mode == TestMode.GUARD) {
                GuardianRuntime.setGuardActiveForDiagnostics(player, previousGuard);
            }
        }

        source.m_288197_(() -> Component.m_237113_(
                "[SoulRise] Synthetic Forge knockback fired (" + mode.label + "). Run /soulrise_knockback status."
        ), false);

        return 1;
    }

    /**
     * Precedence is swordsman, then tank, then any other class at a neutral multiplier.
     * consumeParriedHit chooses between consuming and only peeking at the parry state.
     */
    private static KnockbackState resolveState(ServerPlayer player, long now, boolean consumeParriedHit) {
        if (player.m_19880_().contains(SWORDSMAN_TAG)) {
            boolean parryActive = consumeParriedHit
                    ? SwordsmanRuntime.consumeParryKnockback(player)
                    : SwordsmanRuntime.isParryWindowActive(player);

            // A swordsman gets 0.15 only while parrying and 1 otherwise; guardActive is always
            // false on this path.
            return new KnockbackState(
                    parryActive ? SWORDSMAN_PARRY_MULTIPLIER : 1.0F,
                    parryActive,
                    false,
                    SWORDSMAN_TAG
            );
        }

        if (player.m_19880_().contains(TANK_TAG)) {
            // A fortified guard also counts as an active guard for the reported flag.
            boolean guardActive = GuardianRuntime.isGuardActive(player) || GuardianRuntime.isFortifiedGuardActive(player);

            // Fortified is tested first, so it wins over an ordinary guard. A 0.4 hit becomes 0.04
            // when fortified, 0.08 when guarding and 0.3 passively.
            float multiplier = GuardianRuntime.isFortifiedGuardActive(player)
                    ? TANK_FORTIFIED_MULTIPLIER
                    : guardActive
                    ? TANK_GUARD_MULTIPLIER
                    : TANK_PASSIVE_MULTIPLIER;

            return new KnockbackState(
                    multiplier,
                    false,
                    guardActive,
                    TANK_TAG
            );
        }

        // Other classes are not scaled; their tag is kept only for diagnostics.
        return new KnockbackState(
                1.0F,
                false,
                false,
                firstClassTag(player)
        );
    }

    /**
     * Overwrites the "last" values each time, so only the latest event is kept, apart from the
     * running count.
     */
    private static void recordDebugEvent(
            ServerPlayer player,
            float originalStrength,
            float inputStrength,
            float finalStrength,
            KnockbackState state
    ) {
        CompoundTag data = player.getPersistentData();
        // A missing count reads as 0, so the first recorded event stores 1.
        data.m_128356_(DEBUG_EVENT_COUNT, data.m_128454_(DEBUG_EVENT_COUNT) + 1L);
        data.m_128350_(DEBUG_LAST_ORIGINAL, originalStrength);
        data.m_128350_(DEBUG_LAST_INPUT, inputStrength);
        data.m_128350_(DEBUG_LAST_FINAL, finalStrength);
        data.m_128350_(DEBUG_LAST_MULTIPLIER, state.multiplier());
        data.m_128359_(DEBUG_LAST_CLASS, state.classTag());
        data.m_128379_(DEBUG_LAST_PARRY, state.parryActive());
        data.m_128379_(DEBUG_LAST_GUARD, state.guardActive());

        // Writes the same figures to the server log under the name from m_36316_(), for a view
        // beyond the single stored event.
        SoulRiseCore.LOGGER.info(
                "SoulRise knockback debug for {}: class={}, parry={}, Guard={}, multiplier={}, original={}, preCore={}, final={}",
                player.m_36316_().getName(),
                state.classTag(),
                state.parryActive(),
                state.guardActive(),
                state.multiplier(),
                originalStrength,
                inputStrength,
                finalStrength
        );
    }

    /**
     * Removes every key that recordDebugEvent writes, leaving other persistent data untouched.
     */
    private static void clearDebugData(CompoundTag data) {
        data.m_128473_(DEBUG_EVENT_COUNT);
        data.m_128473_(DEBUG_LAST_ORIGINAL);
        data.m_128473_(DEBUG_LAST_INPUT);
        data.m_128473_(DEBUG_LAST_FINAL);
        data.m_128473_(DEBUG_LAST_MULTIPLIER);
        data.m_128473_(DEBUG_LAST_CLASS);
        data.m_128473_(DEBUG_LAST_PARRY);
        data.m_128473_(DEBUG_LAST_GUARD);
    }

    /**
     * Lists all five class tags the player holds, in a fixed order: a player with swordsman and
     * mage shows "soulrise_swordsman,soulrise_mage", and a player with none shows "none".
     */
    private static String classTags(ServerPlayer player) {
        List<String> tags = new ArrayList<>();

        for (String tag : List.of(SWORDSMAN_TAG, TANK_TAG, ASSASSIN_TAG, RANGER_TAG, MAGE_TAG)) {
            if (player.m_19880_().contains(tag)) {
                tags.add(tag);
            }
        }

        return tags.isEmpty() ? "none" : String.join(",", tags);
    }

    private static String firstClassTag(ServerPlayer player) {
        // Only the tags resolveState has not already handled are checked here, in the order
        // assassin, ranger, mage; the first match wins.
        for (String tag : List.of(ASSASSIN_TAG, RANGER_TAG, MAGE_TAG)) {
            if (player.m_19880_().contains(tag)) {
                return tag;
            }
        }

        return "none";
    }

    /**
     * Expects a non-null string, such as the empty string a CompoundTag returns for a missing key.
     */
    private static String emptyAsNone(String value) {
        return value.isEmpty() ? "none" : value;
    }

    /**
     * Chooses which runtime state the test forces; CURRENT forces nothing. The label is echoed in
     * the confirmation message.
     */
    private enum TestMode {
        CURRENT("current state"),
        PARRY("forced parry event only"),
        GUARD("forced Guard event only");

        private final String label;

        TestMode(String label) {
            this.label = label;
        }
    }

    /**
     * Carries the multiplier the handler applies, the parry and guard flags, and the tag that
     * decided the branch, for both the handler and the status display.
     */
    private record KnockbackState(
            float multiplier,
            boolean parryActive,
            boolean guardActive,
            String classTag
    ) {
    }
}
