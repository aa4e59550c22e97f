/*
 * Draws a small text panel of class ability timers above the status bars, and boosts two input
 * values while a marksman wind effect is in its draw-free window. Both handlers read the snapshot
 * and the server-aligned clock from ClientClassHudState. onRender picks a per-class line builder,
 * or builds swordsman lines inline; the builder fills a list, and render then lays it out and
 * draws it. Every timer is an absolute server tick deadline that seconds turns into text, so a
 * deadline at or before now shows as ready or is left out. Only the five listed class types
 * produce a panel, and any other value draws nothing.
 */
package io.github.galsario.soulrisecore.client.hud;

import io.github.galsario.soulrisecore.hud.ClassHudSnapshot;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.capabilities.magic.CooldownInstance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "soulrise_core", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClassHudOverlay {
    /**
     * Factor the panel is drawn at. render divides its positions by this value so they land where
     * intended after scaling, e.g. 149 / 0.8 = 186.25, rounded to 186.
     */
    private static final float HUD_SCALE = 0.80F;

    private ClassHudOverlay() {
    }

    /**
     * LOWEST priority makes this run after handlers at higher priorities, so the fivefold multiply
     * applies to whatever they left in the input. The window is the wind end plus 80 ticks (4 s),
     * matching the DRAW FREE line in marksmanLines: a wind ending at tick 1000 keeps it open until
     * now reaches 1080, and a zero wind end disables it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        ClassHudSnapshot state = ClientClassHudState.get();
        long now = ClientClassHudState.serverNow();
        boolean windDrawActive = state.classType() == ClassHudSnapshot.MARKSMAN
                && state.specialization() == 3
                && state.marksmanWindUntil() > 0L
                && state.marksmanWindUntil() + 80L > now;
        // The input is left untouched unless the window is open and the entity check passes.
        if (!windDrawActive || !event.getEntity().m_6117_()) {
            return;
        }
        Item item = event.getEntity().m_21211_().m_41720_();
        // Only bow and crossbow items get the boost; any other item leaves both fields as they
        // were.
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            event.getInput().f_108566_ *= 5.0F;
            event.getInput().f_108567_ *= 5.0F;
        }
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing draws when the first field is null or the flag is set.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        ClassHudSnapshot state = ClientClassHudState.get();
        // Any class value outside these five, including the empty snapshot's, draws no panel at
        // all.
        if (state.classType() != ClassHudSnapshot.SWORDSMAN
                && state.classType() != ClassHudSnapshot.GUARDIAN
                && state.classType() != ClassHudSnapshot.ASSASSIN
                && state.classType() != ClassHudSnapshot.MARKSMAN
                && state.classType() != ClassHudSnapshot.MAGE) {
            return;
        }

        long now = ClientClassHudState.serverNow();
        List<String> lines = new ArrayList<>();
        // Each branch renders and returns, so the swordsman lines below run only when none of the
        // four other classes matched.
        if (state.classType() == ClassHudSnapshot.MAGE) {
            mageLines(state, now, minecraft, lines);
            render(event.getGuiGraphics(), minecraft, lines);
            return;
        }
        if (state.classType() == ClassHudSnapshot.MARKSMAN) {
            marksmanLines(state, now, lines);
            render(event.getGuiGraphics(), minecraft, lines);
            return;
        }
        if (state.classType() == ClassHudSnapshot.ASSASSIN) {
            assassinLines(state, now, lines);
            render(event.getGuiGraphics(), minecraft, lines);
            return;
        }
        if (state.classType() == ClassHudSnapshot.GUARDIAN) {
            guardianLines(state, now, lines);
            render(event.getGuiGraphics(), minecraft, lines);
            return;
        }
        // For swordsmen, parry status is always the first line, so render colours it as the
        // header.
        lines.add(state.parryCooldownUntil() > now
                ? "PARRY " + seconds(state.parryCooldownUntil(), now)
                : "PARRY READY");

        // The counter line exists only while its window is open, and penetration is appended only
        // when it is positive.
        if (state.counterUntil() > now) {
            String counter = "COUNTER " + seconds(state.counterUntil(), now)
                    + "  +" + state.counterDamagePercent() + "%";
            if (state.penetrationPercent() > 0) {
                counter += "  PEN " + state.penetrationPercent() + "%";
            }
            lines.add(counter);
        }

        // At most one specialization line is added. Spec 1 always shows some harvest state, while
        // specs 2 and 3 add nothing once their timers lapse.
        if (state.specialization() == 1) {
            if (state.harvestUntil() > now) {
                lines.add("HARVEST T" + state.harvestTier() + "  " + seconds(state.harvestUntil(), now));
            } else if (state.harvestCooldownUntil() > now) {
                lines.add("HARVEST " + seconds(state.harvestCooldownUntil(), now));
            } else {
                lines.add("HARVEST READY");
            }
        } else if (state.specialization() == 2 && state.duelistRegenUntil() > now) {
            lines.add("REGEN " + roman(state.duelistRegenLevel()) + "  "
                    + seconds(state.duelistRegenUntil(), now));
        } else if (state.specialization() == 3 && state.swordMasterStacks() > 0 && state.swordMasterUntil() > now) {
            // A full 6 of 6 streak prints as "5+1"; any other case prints stacks over cap, e.g. 4
            // and 5 give "4/5".
            String stacks = state.swordMasterStacks() == 6 && state.swordMasterCap() == 6
                    ? "5+1" : state.swordMasterStacks() + "/" + state.swordMasterCap();
            lines.add("STREAK " + stacks + "  " + seconds(state.swordMasterUntil(), now));
        }

        // Armor and dash bonuses share one line, joined by " | ". Each part needs both a positive
        // value and an unexpired timer, and the line is skipped when neither part qualifies.
        String response = "";
        if (state.responseArmor() > 0 && state.responseArmorUntil() > now) {
            response = "ARMOR +" + state.responseArmor() + " " + seconds(state.responseArmorUntil(), now);
        }
        if (state.responseDashPercent() > 0 && state.responseDashUntil() > now) {
            if (!response.isEmpty()) {
                response += "  |  ";
            }
            response += "DASH +" + state.responseDashPercent() + "% "
                    + seconds(state.responseDashUntil(), now);
        }
        if (!response.isEmpty()) {
            lines.add(response);
        }

        render(event.getGuiGraphics(), minecraft, lines);
    }

    /**
     * The first line follows a priority order: an active retaliation window first, then guard
     * state, then the retaliation cooldown, then READY.
     */
    private static void guardianLines(ClassHudSnapshot state, long now, List<String> lines) {
        if (state.retaliationUntil() > now) {
            lines.add("RETALIATION " + seconds(state.retaliationUntil(), now)
                    + "  +" + state.retaliationDamagePercent() + "%");
        } else if (state.guardianGuardActive()) {
            if (state.guardianGuardReady()) {
                lines.add("GUARD  |  RETALIATION READY");
            } else if (state.guardianGuardStartedAt() <= 0L) {
                lines.add("GUARD  |  RETALIATION CD "
                        + seconds(state.retaliationCooldownUntil(), now));
            } else {
                // The charge target is 3 s with any specialization and 5 s without. Elapsed ticks
                // are clamped to the range 0 to charge: a guard started at tick 100 with now 150
                // and a specialization gives 50 / 20 = 2.5, shown as "GUARD 2.5/3.0s".
                double charge = state.specialization() > 0 ? 3.0D : 5.0D;
                double elapsed = Math.min(charge, Math.max(0L, now - state.guardianGuardStartedAt()) / 20.0D);
                lines.add(String.format(Locale.ROOT, "GUARD %.1f/%.1fs  |  HITS %d",
                        elapsed, charge, state.guardianGuardHits()));
            }
        } else if (state.retaliationCooldownUntil() > now) {
            lines.add("RETALIATION CD " + seconds(state.retaliationCooldownUntil(), now));
        } else {
            lines.add("RETALIATION READY");
        }

        // Parry shows only for specialized guardians.
        if (state.specialization() > 0) {
            lines.add(state.parryCooldownUntil() > now
                    ? "PARRY " + seconds(state.parryCooldownUntil(), now) : "PARRY READY");
        }

        if (state.specialization() == 1) {
            if (state.oathUntil() > now) {
                lines.add("OATH " + seconds(state.oathUntil(), now));
            } else if (state.oathCooldownUntil() > now) {
                lines.add("OATH CD " + seconds(state.oathCooldownUntil(), now));
            } else {
                lines.add("OATH READY");
            }
        } else if (state.specialization() == 2) {
            String wall = state.lastWallUntil() > now
                    ? "LAST WALL " + seconds(state.lastWallUntil(), now)
                    : state.lastWallCooldownUntil() > now
                    ? "LAST WALL CD " + seconds(state.lastWallCooldownUntil(), now)
                    : "LAST WALL READY";
            lines.add(wall + "  |  SAVE " + (state.deathSaveCooldownUntil() > now
                    ? seconds(state.deathSaveCooldownUntil(), now) : "READY"));
        } else if (state.specialization() == 3 && !state.adaptationLabel().isBlank()) {
            // Tier comes from the hit count: 0 to 5 is T1, 6 to 12 is T2, and 13 and up is T3.
            // Blank labels were filtered out by the condition above.
            int tier = state.adaptationHits() >= 13 ? 3 : state.adaptationHits() >= 6 ? 2 : 1;
            lines.add("ADAPT T" + tier + "  " + prettyName(state.adaptationLabel())
                    + " x" + state.adaptationHits());
        } else if (state.specialization() == 4 && state.deferredDebt() > 0.01F) {
            lines.add(String.format(Locale.ROOT, "DEBT %.1f HP  %s",
                    state.deferredDebt(), seconds(state.deferredNextDue(), now)));
            lines.add("VULNERABLE +20%");
        }
        // Fortified takes precedence and shows only armor. Otherwise armor and speed appear
        // together, singly, or not at all, depending on which of them is positive.
        if (state.fortifiedGuard()) {
            lines.add("FORTIFIED  |  ARMOR +" + state.guardianArmorBonus());
        } else if (state.guardianArmorBonus() > 0 || state.guardianAttackSpeedPercent() > 0) {
            if (state.guardianArmorBonus() > 0 && state.guardianAttackSpeedPercent() > 0) {
                lines.add("ARMOR +" + state.guardianArmorBonus()
                        + "  |  SPEED +" + state.guardianAttackSpeedPercent() + "%");
            } else if (state.guardianArmorBonus() > 0) {
                lines.add("ARMOR +" + state.guardianArmorBonus());
            } else {
                lines.add("SPEED +" + state.guardianAttackSpeedPercent() + "%");
            }
        }
        if (state.guardianDebuffReady()) {
            lines.add("MY TURN READY");
        }
    }

    /**
     * The first line is the hidden state. While it is active it shows the opener's damage and
     * attack speed bonuses; otherwise it shows its cooldown or READY.
     */
    private static void assassinLines(ClassHudSnapshot state, long now, List<String> lines) {
        if (state.assassinOpenerUntil() > now) {
            lines.add("HIDDEN " + seconds(state.assassinOpenerUntil(), now)
                    + "  |  +" + state.assassinOpenerDamagePercent() + "% DMG"
                    + "  |  +" + state.assassinAttackSpeedPercent() + "% AS");
            // The opener damage line needs both the hidden window and a vampirism rank above zero.
            if (state.assassinVampirismRank() > 0) {
                lines.add(String.format(Locale.ROOT, "OPENER DMG %.1f / 10", state.assassinOpenerDamage()));
            }
        } else {
            lines.add(state.assassinHiddenCooldownUntil() > now
                    ? "HIDDEN CD " + seconds(state.assassinHiddenCooldownUntil(), now)
                    : "HIDDEN READY");
        }
        if (state.specialization() > 0) {
            lines.add(state.parryCooldownUntil() > now
                    ? "PARRY " + seconds(state.parryCooldownUntil(), now) : "PARRY READY");
        }
        // Spec 1 shows invisibility only while it lasts, specs 3 and 4 always add a status line,
        // and spec 2 adds nothing here.
        if (state.specialization() == 1 && state.assassinInvisibleUntil() > now) {
            lines.add("INVISIBLE " + seconds(state.assassinInvisibleUntil(), now));
        } else if (state.specialization() == 3) {
            lines.add(state.assassinBloodyCooldownUntil() > now
                    ? "BLOODY STRIKE " + seconds(state.assassinBloodyCooldownUntil(), now)
                    : "BLOODY STRIKE READY");
        } else if (state.specialization() == 4) {
            String adrenaline = state.assassinAdrenalineCooldownUntil() > now
                    ? "ADRENALINE " + seconds(state.assassinAdrenalineCooldownUntil(), now)
                    : "ADRENALINE READY";
            // The count is printed over a fixed 3 whatever the cooldown state. Temporary HP is
            // rounded to a whole number and shown only when positive.
            adrenaline += "  |  " + state.assassinAdrenalineCount() + "/3";
            if (state.assassinTemporaryHp() > 0.0F) {
                adrenaline += "  |  HP +" + String.format(Locale.ROOT, "%.0f", state.assassinTemporaryHp());
            }
            lines.add(adrenaline);
        }
    }

    private static void mageLines(ClassHudSnapshot state, long now, Minecraft minecraft, List<String> lines) {
        // The shield line needs a positive armor value, and while cooling down it drops the armor
        // figure.
        if (state.mageShieldArmor() > 0) {
            lines.add(state.mageShieldCooldownUntil() > now
                    ? "MANA SHIELD " + seconds(state.mageShieldCooldownUntil(), now)
                    : "MANA SHIELD READY  |  +" + state.mageShieldArmor() + " ARMOR");
        }
        // Critical cast hides OUTPUT ACTIVE when both flags are set.
        if (state.mageCriticalActive()) {
            lines.add("CRITICAL CAST");
        } else if (state.mageOutputActive()) {
            lines.add("OUTPUT ACTIVE");
        }
        if (state.specialization() == 2) {
            if (state.mageReinforcementActive()) {
                lines.add("REINFORCEMENT ACTIVE  |  " + state.mageManaPercent() + "% MANA");
            } else {
                lines.add(state.mageReinforcementCooldownUntil() > now
                        ? "REINFORCEMENT " + seconds(state.mageReinforcementCooldownUntil(), now)
                        : "REINFORCEMENT READY");
            }
            lines.add(state.parryCooldownUntil() > now
                    ? "PARRY " + seconds(state.parryCooldownUntil(), now) : "PARRY READY");
        } else if (state.specialization() == 3) {
            // mageReaderPrimed picks which half shows PRIMED: 1 marks SILENT and 2 marks CHANT.
            // Any other value leaves both halves showing a cooldown or READY.
            String silent = state.mageReaderPrimed() == 1
                    ? "PRIMED" : state.mageSilentCooldownUntil() > now
                    ? seconds(state.mageSilentCooldownUntil(), now) : "READY";
            String chant = state.mageReaderPrimed() == 2
                    ? "PRIMED" : state.mageChantCooldownUntil() > now
                    ? seconds(state.mageChantCooldownUntil(), now) : "READY";
            lines.add("SILENT " + silent + "  |  CHANT " + chant);
        }
        if (state.mageAlwaysReady()) {
            lines.add("FULL CAST READY");
        }
        if (state.mageEtherealUntil() > now) {
            lines.add("ETHEREAL " + seconds(state.mageEtherealUntil(), now));
        }
        // Spell cooldowns are appended last, so they sit at the bottom of the panel.
        appendIronSpellCooldowns(minecraft, lines);
    }

    /**
     * Adds a line with up to two active Iron's Spellbooks cooldowns, soonest first.
     */
    private static void appendIronSpellCooldowns(Minecraft minecraft, List<String> lines) {
        if (minecraft.f_91074_ == null) {
            return;
        }
        // These cooldowns are read from Iron's Spellbooks player magic data, not from the
        // snapshot.
        Map<String, CooldownInstance> cooldowns = MagicData.getPlayerMagicData(minecraft.f_91074_)
                .getPlayerCooldowns().getSpellCooldowns();
        if (cooldowns.isEmpty()) {
            return;
        }

        // Remaining time is in ticks. Entries at zero are dropped, and the rest are sorted
        // ascending so the soonest come first.
        var active = cooldowns.entrySet().stream()
                .filter(entry -> entry.getValue().getCooldownRemaining() > 0)
                .sorted(Comparator.comparingInt(entry -> entry.getValue().getCooldownRemaining()))
                .toList();
        if (active.isEmpty()) {
            return;
        }

        StringBuilder line = new StringBuilder("SPELL CD");
        // With three active cooldowns, for example, the first two are listed and the line ends
        // with "+1".
        int shown = Math.min(2, active.size());
        for (int index = 0; index < shown; index++) {
            var entry = active.get(index);
            String name = SpellRegistry.getSpell(entry.getKey())
                    .getDisplayName(minecraft.f_91074_).getString();
            // Names longer than 18 characters are cut to 15 plus "...", which keeps them at 18.
            if (name.length() > 18) {
                name = name.substring(0, 15) + "...";
            }
            line.append("  |  ").append(name)
                    .append(' ')
                    .append(String.format(Locale.ROOT, "%.1fs",
                            entry.getValue().getCooldownRemaining() / 20.0D));
        }
        if (active.size() > shown) {
            line.append("  |  +").append(active.size() - shown);
        }
        lines.add(line.toString());
    }

    private static void marksmanLines(ClassHudSnapshot state, long now, List<String> lines) {
        // Focus line: an active hail shows with the focus bonus. A ready time of zero or less
        // means locked, one already passed means ready, and any other value shows the countdown.
        if (state.marksmanHailUntil() > now) {
            lines.add("HAIL " + seconds(state.marksmanHailUntil(), now)
                    + "  |  FOCUS +" + state.marksmanFocusBonusPercent() + "%");
        } else if (state.marksmanFocusReadyAt() <= 0L) {
            lines.add("FOCUS LOCKED");
        } else if (state.marksmanFocusReadyAt() <= now) {
            lines.add("FOCUS READY  |  +" + state.marksmanFocusBonusPercent() + "%");
        } else {
            lines.add("FOCUS " + seconds(state.marksmanFocusReadyAt(), now));
        }
        if (state.specialization() == 1) {
            lines.add(state.marksmanSpecializationCooldownUntil() > now
                    ? "DEADEYE " + seconds(state.marksmanSpecializationCooldownUntil(), now)
                    : "DEADEYE READY");
        } else if (state.specialization() == 2 && state.marksmanHailUntil() <= now) {
            lines.add(state.marksmanSpecializationCooldownUntil() > now
                    ? "HAIL CD " + seconds(state.marksmanSpecializationCooldownUntil(), now)
                    : "HAIL READY");
        } else if (state.specialization() == 3) {
            // Draw-free time ends 80 ticks (4 s) after the wind ends, the same window
            // onMovementInput uses. A wind ending at 1000 with now 1050 gives "DRAW FREE 1.5s",
            // and a zero wind end means there is no window.
            long drawFreeUntil = state.marksmanWindUntil() > 0L
                    ? state.marksmanWindUntil() + 80L : 0L;
            if (state.marksmanWindUntil() > now) {
                String wind = "WIND " + seconds(state.marksmanWindUntil(), now);
                if (state.marksmanTemporaryHp() > 0.0F) {
                    wind += "  |  HP +" + String.format(
                            Locale.ROOT, "%.0f", state.marksmanTemporaryHp());
                }
                lines.add(wind);
            } else if (drawFreeUntil > now) {
                lines.add("DRAW FREE " + seconds(drawFreeUntil, now)
                        + "  |  WIND CD "
                        + seconds(state.marksmanSpecializationCooldownUntil(), now));
            } else {
                lines.add(state.marksmanSpecializationCooldownUntil() > now
                        ? "WIND CD " + seconds(state.marksmanSpecializationCooldownUntil(), now)
                        : "WIND READY");
            }
        } else if (state.specialization() == 4) {
            lines.add(state.marksmanSpecializationCooldownUntil() > now
                    ? "BLADE DANCE " + seconds(state.marksmanSpecializationCooldownUntil(), now)
                    : "BLADE DANCE READY");
        }
        // Only the first matching aim state is shown: marked target, then aiming cooldown, then
        // weak-spot cooldown.
        if (state.marksmanAimUntil() > now) {
            lines.add("TARGET MARKED " + seconds(state.marksmanAimUntil(), now));
        } else if (state.marksmanAimCooldownUntil() > now) {
            lines.add("AIMING CD " + seconds(state.marksmanAimCooldownUntil(), now));
        } else if (state.marksmanWeakSpotCooldownUntil() > now) {
            lines.add("WEAK SPOT " + seconds(state.marksmanWeakSpotCooldownUntil(), now));
        }
    }

    private static void render(GuiGraphics graphics, Minecraft minecraft, List<String> lines) {
        if (lines.isEmpty()) {
            return;
        }
        float scale = HUD_SCALE;
        int guiWidth = minecraft.m_91268_().m_85445_();
        int guiHeight = minecraft.m_91268_().m_85446_();
        // The left edge sits 91 units left of the screen centre, divided by scale because drawing
        // happens after the (scale, scale, 1.0F) call below. A gui width of 480 gives (240 - 91) /
        // 0.8 = 186.25, rounded to 186.
        int x = Math.round((guiWidth / 2.0F - 91.0F) / scale);
        int y;
        int lineHeight = minecraft.f_91062_.f_92710_ + 1;
        // Panel width is the widest line plus 10, and height is one lineHeight per line plus 6.
        int width = lines.stream().mapToInt(minecraft.f_91062_::m_92895_).max().orElse(0) + 10;
        int height = lines.size() * lineHeight + 6;
        // With Forge's GUI, the taller of the left and right occupied heights is used; otherwise a
        // fixed 49 is used.
        int occupiedBottom = minecraft.f_91065_ instanceof ForgeGui gui
                ? Math.max(gui.leftHeight, gui.rightHeight) : 49;

        // The scaled panel keeps its bottom edge just above Forge's status bars.
        int panelBottom = (int) Math.floor((guiHeight - occupiedBottom - 2.0F) / scale);
        // Example: gui height 270 with 49 occupied gives floor(219 / 0.8) = 273. Three lines at a
        // lineHeight of 10 give a height of 36 and y = 240, so the background from y - 3 to y - 3
        // + height ends exactly at 273.
        y = panelBottom - height + 3;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280509_(x - 4, y - 3, x - 4 + width, y - 3 + height, 0x990D1118);
        // This second rectangle is a 2-wide strip along the left edge of the first, with the same
        // vertical extent.
        graphics.m_280509_(x - 4, y - 3, x - 2, y - 3 + height, 0xFFD8AD55);
        for (int index = 0; index < lines.size(); index++) {
            // The first line gets its own colour so it reads as a header.
            int color = index == 0 ? 0xFFFFD978 : 0xFFE9EDF2;
            graphics.m_280056_(minecraft.f_91062_, lines.get(index), x, y + index * lineHeight, color, true);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Turns a tick deadline into seconds left at 20 ticks per second, clamped at zero. A deadline
     * of 130 with now 100 gives "1.5s", and any past deadline gives "0.0s".
     */
    private static String seconds(long deadline, long now) {
        return String.format(Locale.ROOT, "%.1fs", Math.max(0L, deadline - now) / 20.0D);
    }

    /**
     * Any level of 1 or below, including 0, prints "I", and every level of 3 or more prints "III".
     */
    private static String roman(int level) {
        return level >= 3 ? "III" : level == 2 ? "II" : "I";
    }

    /**
     * Underscores become spaces, and each word's first letter is uppercased while the rest is
     * kept. Empty words from repeated separators are skipped, so "fire__resist" becomes "Fire
     * Resist".
     */
    private static String prettyName(String value) {
        String[] words = value.replace('_', ' ').split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
