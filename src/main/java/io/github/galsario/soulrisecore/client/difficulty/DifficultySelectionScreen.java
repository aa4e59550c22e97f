/*
 * Lets the player pick one of the four difficulty levels from cards and confirm the choice with a
 * button. The init method sizes a centred panel from the screen size, choosing a single row of
 * four cards or a 2x2 grid, with a denser variant for small screens. Clicking a card only
 * highlights it. Confirm sends the level id and disables itself, and a server packet handled in
 * `ClientDifficultyState` later closes the screen. Cards read their percentages from
 * `ClientDifficultyState` each frame. When `required` is set, the screen refuses the normal ways
 * of closing.
 */
package io.github.galsario.soulrisecore.client.difficulty;

import io.github.galsario.soulrisecore.difficulty.DifficultyLevel;
import io.github.galsario.soulrisecore.network.CoreNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class DifficultySelectionScreen extends Screen {
    private static final int PANEL_MAX_WIDTH = 760;
    private static final int CARD_GAP = 10;
    private static final int CARD_HEIGHT = 184;
    private static final int BANNER_SOURCE_WIDTH = 256;
    private static final int BANNER_SOURCE_HEIGHT = 96;
    private static final int DENSE_LAYOUT_HEIGHT = 420;

    private final boolean required;
    private DifficultyLevel highlighted;
    private Button confirmButton;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private boolean denseLayout;
    private boolean showSubtitle;

    public DifficultySelectionScreen(boolean required) {
        super(Component.m_237113_("Choose Your Difficulty"));
        this.required = required;
        // A required first choice starts on NORMAL; otherwise the level the server reported is
        // pre-highlighted.
        this.highlighted = required && !ClientDifficultyState.selected()
                ? DifficultyLevel.NORMAL
                : ClientDifficultyState.current();
    }

    @Override
    protected void m_7856_() {
        boolean compact = this.f_96543_ < 620;
        // Dense only when the screen is both narrower than 620 and shorter than 420.
        this.denseLayout = compact && this.f_96544_ < DENSE_LAYOUT_HEIGHT;
        int screenMargin = this.denseLayout ? 6 : 10;
        // Both panel sizes are clamped to at least 1 so tiny windows never give zero or negative
        // sizes. A wide screen is capped at 760 by 300; a compact one may grow to 480 tall.
        this.panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(1, this.f_96543_ - screenMargin * 2));
        this.panelHeight = compact
                ? Math.min(480, Math.max(1, this.f_96544_ - screenMargin * 2))
                : Math.min(300, Math.max(1, this.f_96544_ - screenMargin * 2));
        this.panelLeft = (this.f_96543_ - this.panelWidth) / 2;
        this.panelTop = (this.f_96544_ - this.panelHeight) / 2;

        // Narrow screens use a 2x2 grid, wide screens a single row of four cards
        int columns = compact ? 2 : 4;
        int rows = compact ? 2 : 1;
        int gap = this.denseLayout ? 6 : CARD_GAP;
        int sidePadding = this.denseLayout ? 8 : 16;
        this.showSubtitle = !this.denseLayout || this.panelWidth >= 460 && this.panelHeight >= 250;
        int headerHeight = this.showSubtitle ? (this.denseLayout ? 38 : 55) : 27;
        int footerHeight = this.denseLayout ? 44 : 57;
        // Worked wide case, 854x480: panel 760x300, content width 728, card width (728-30)/4=174.
        // The grid is 300-55-57=188 tall, so cards are min(184,188)=184. Compact dense case,
        // 400x300: panel 388x288, no subtitle, cards (372-6)/2=183 wide and min(184,(217-6)/2)=105
        // tall.
        int contentWidth = Math.max(columns, this.panelWidth - sidePadding * 2);
        int cardWidth = Math.max(1, (contentWidth - gap * (columns - 1)) / columns);
        int gridHeight = Math.max(rows, this.panelHeight - headerHeight - footerHeight);
        int cardHeight = Math.max(1, Math.min(CARD_HEIGHT, (gridHeight - gap * (rows - 1)) / rows));

        int startX = this.panelLeft + sidePadding;
        int startY = this.panelTop + headerHeight;

        DifficultyLevel[] levels = DifficultyLevel.values();
        // Cards follow enum order, so with four levels the 2x2 grid is filled row by row: EASY,
        // NORMAL, then HIGH, EXTREME.
        for (int i = 0; i < levels.length; i++) {
            int col = i % columns;
            int row = i / columns;
            int x = startX + col * (cardWidth + gap);
            int y = startY + row * (cardHeight + gap);
            this.m_142416_(new DifficultyCard(x, y, cardWidth, cardHeight, levels[i]));
        }

        int buttonWidth = Math.max(1, Math.min(210, this.panelWidth - (this.denseLayout ? 16 : 32)));
        int buttonY = this.panelTop + this.panelHeight - (this.denseLayout ? 27 : 34);
        // Centred on the screen, which is also the panel centre since the panel is centred.
        this.confirmButton = this.m_142416_(Button.m_253074_(confirmLabel(), button -> confirm())
                .m_252987_(this.f_96543_ / 2 - buttonWidth / 2, buttonY, buttonWidth, 20)
                .m_253136_());
    }

    /**
     * Disabling the button blocks repeat sends until a card is clicked again; `highlight`
     * re-enables it, which allows a retry.
     */
    private void confirm() {
        if (confirmButton != null) {
            confirmButton.f_93623_ = false;
            confirmButton.m_93666_(Component.m_237113_("Applying..."));
        }
        CoreNetwork.sendDifficultySelection(highlighted.id());
    }

    private Component confirmLabel() {
        return Component.m_237113_("Confirm " + highlighted.displayName());
    }

    private void highlight(DifficultyLevel level) {
        this.highlighted = level;
        if (confirmButton != null) {
            confirmButton.f_93623_ = true;
            confirmButton.m_93666_(confirmLabel());
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel and header are drawn before the super call so the cards and button render on
        // top of them. The footer text is drawn after.
        this.m_280273_(graphics);
        graphics.m_280509_(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + this.panelHeight, 0xF0151820);
        graphics.m_280509_(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + 1, 0xFF9BA7B5);
        graphics.m_280509_(this.panelLeft, this.panelTop + this.panelHeight - 1,
                this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, 0xFF56606B);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2,
                this.panelTop + (this.denseLayout ? 6 : 11), 0xFFF2E3C2);
        if (this.showSubtitle) {
            graphics.m_280137_(this.f_96547_, "Sets the world's combat baseline. Normal is recommended.",
                    this.f_96543_ / 2, this.panelTop + (this.denseLayout ? 20 : 29), 0xFFB9C0C9);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        String message = ClientDifficultyState.visibleMessage();
        // The footer line sits above the confirm button: 49 vs 34 px from the panel bottom in the
        // normal layout, and 40 vs 27 in the dense one.
        int footerTextY = this.panelTop + this.panelHeight - (this.denseLayout ? 40 : 49);
        // A server message replaces the hint for as long as `visibleMessage` returns it.
        if (!message.isBlank()) {
            graphics.m_280137_(this.f_96547_, message, this.f_96543_ / 2, footerTextY, 0xFFFF9B8B);
        } else {
            graphics.m_280137_(this.f_96547_, "You can change this later from the pause menu.",
                    this.f_96543_ / 2, footerTextY, 0xFF8995A2);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public boolean m_6913_() {
        // A required screen cannot be dismissed by this route or by the close override below, so
        // the player must confirm a level.
        return !this.required;
    }

    @Override
    public void m_7379_() {
        if (!this.required) super.m_7379_();
    }

    /**
     * Exhaustive switch over the four levels. A new enum constant would have to be added here, in
     * `accent` and in the banner numeral switch.
     */
    private static String audience(DifficultyLevel level) {
        return switch (level) {
            case EASY -> "Original SoulRise balance";
            case NORMAL -> "Recommended first playthrough";
            case HIGH -> "For confident combat builds";
            case EXTREME -> "For optimized builds";
        };
    }

    private static int accent(DifficultyLevel level) {
        return switch (level) {
            case EASY -> 0xFF63B47D;
            case NORMAL -> 0xFFD6A14E;
            case HIGH -> 0xFFD37843;
            case EXTREME -> 0xFFD85D5D;
        };
    }

    /**
     * One clickable card per level. Pressing it only changes the highlighted level. Drawing picks
     * the full layout or `renderCompact` from the card's size.
     */
    private final class DifficultyCard extends AbstractButton {
        private final DifficultyLevel level;

        private DifficultyCard(int x, int y, int width, int height, DifficultyLevel level) {
            super(x, y, width, height, Component.m_237113_(level.displayName()));
            this.level = level;
        }

        @Override
        public void m_5691_() {
            highlight(level);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The selected look wins over the second state check, so a highlighted card keeps its
            // gold border.
            boolean chosen = highlighted == level;
            int border = chosen ? 0xFFFFD47A : m_198029_()
                    ? 0xFFD9E1EA
                    : 0xFF56606B;
            int fill = chosen ? 0xFF252E39 : m_198029_()
                    ? 0xFF232932
                    : 0xFF1B2027;
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
            graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, fill);

            // The full layout needs at least 150x142. The 174x184 wide cards get it, and the
            // 183x105 compact cards fall back.
            if (f_93618_ < 150 || f_93619_ < 142) {
                renderCompact(graphics);
                return;
            }

            int bannerX = m_252754_() + 6;
            int bannerY = m_252907_() + 7;
            int bannerWidth = f_93618_ - 12;
            // The banner keeps the 256:96 texture ratio, clamped to a height of 38..60. A 162-wide
            // banner gives 162*96/256=60 (60.75 truncated).
            int bannerHeight = Math.max(38, Math.min(60, bannerWidth * BANNER_SOURCE_HEIGHT / BANNER_SOURCE_WIDTH));
            drawBanner(graphics, bannerX, bannerY, bannerWidth, bannerHeight, level);

            int textY = bannerY + bannerHeight + 8;
            graphics.m_280137_(f_96547_, level.displayName(), m_252754_() + f_93618_ / 2, textY, 0xFFFFFFFF);
            if (level == DifficultyLevel.NORMAL) {
                graphics.m_280137_(f_96547_, "RECOMMENDED", m_252754_() + f_93618_ / 2, textY + 13, 0xFFFFD47A);
            } else {
                graphics.m_280137_(f_96547_, audience(level), m_252754_() + f_93618_ / 2, textY + 13, 0xFF9DA8B5);
            }

            ClientDifficultyState.Values values = ClientDifficultyState.values(level);
            // The two stat rows are anchored 45 px above the card bottom, 14 px apart. Values are
            // right-aligned by subtracting their text width.
            int statsY = m_252907_() + f_93619_ - 45;
            graphics.m_280056_(f_96547_, "Enemy Health", m_252754_() + 8, statsY, 0xFFB7C0CA, false);
            graphics.m_280056_(f_96547_, values.health() + "%", m_252754_() + f_93618_ - 8
                    - f_96547_.m_92895_(values.health() + "%"), statsY, accent(level), false);
            graphics.m_280056_(f_96547_, "Enemy Damage", m_252754_() + 8, statsY + 14, 0xFFB7C0CA, false);
            graphics.m_280056_(f_96547_, values.damage() + "%", m_252754_() + f_93618_ - 8
                    - f_96547_.m_92895_(values.damage() + "%"), statsY + 14, accent(level), false);
        }

        private void renderCompact(GuiGraphics graphics) {
            int centerX = m_252754_() + f_93618_ / 2;
            // Under 48 px tall only the name fits; it is vertically centred, but never closer than
            // 3 px to the top.
            if (f_93619_ < 48) {
                graphics.m_280137_(f_96547_, level.displayName(), centerX,
                        m_252907_() + Math.max(3, (f_93619_ - f_96547_.f_92710_) / 2), 0xFFFFFFFF);
                return;
            }

            int titleY = m_252907_() + 5;
            graphics.m_280137_(f_96547_, level.displayName(), centerX, titleY, 0xFFFFFFFF);

            ClientDifficultyState.Values values = ClientDifficultyState.values(level);
            int statGap = f_96547_.f_92710_ + 2;
            // Stats are stacked upward from 5 px above the bottom, damage last and health one line
            // plus 2 px above it.
            int bottomY = m_252907_() + f_93619_ - 5;
            int damageY = bottomY - f_96547_.f_92710_;
            int healthY = damageY - statGap;
            drawCompactStat(graphics, "Enemy Health", "Health", values.health() + "%", healthY);
            drawCompactStat(graphics, "Enemy Damage", "Damage", values.damage() + "%", damageY);

            // The info line is only shown when it fits completely between title and stats
            int infoY = titleY + f_96547_.f_92710_ + 3;
            int infoBottom = healthY - 3;
            // Counts how many whole lines fit between title and stats. On a 105-tall card with a
            // line height of 9, infoY is 17, infoBottom is 77, and (77-17)/9=6 lines.
            int availableLines = Math.max(0, (infoBottom - infoY) / f_96547_.f_92710_);
            if (availableLines <= 0) return;

            String info = level == DifficultyLevel.NORMAL ? "RECOMMENDED" : audience(level);
            List<FormattedCharSequence> wrapped = f_96547_.m_92923_(Component.m_237113_(info), Math.max(20, f_93618_ - 12));
            // Text that would need more lines than fit is dropped entirely rather than cut off. A
            // wrap width of at least 20 keeps the wrap from degenerating on very thin cards.
            if (wrapped.size() > availableLines) return;
            int color = level == DifficultyLevel.NORMAL ? 0xFFFFD47A : 0xFF9DA8B5;
            for (int index = 0; index < wrapped.size(); index++) {
                graphics.m_280364_(f_96547_, wrapped.get(index), centerX, infoY + index * f_96547_.f_92710_, color);
            }
        }

        private void drawCompactStat(GuiGraphics graphics, String label, String shortLabel, String value, int y) {
            int innerWidth = Math.max(1, f_93618_ - 12);
            // The full label is used only if label, value and 8 px of spacing fit in the inner
            // width; otherwise the short label is shown.
            String shownLabel = f_96547_.m_92895_(label) + f_96547_.m_92895_(value) + 8 <= innerWidth ? label : shortLabel;
            int labelWidth = f_96547_.m_92895_(shownLabel);
            int valueWidth = f_96547_.m_92895_(value);
            int totalWidth = labelWidth + 4 + valueWidth;
            // The label-value pair, joined by a 4 px gap, is centred as one unit in the card.
            int startX = m_252754_() + (f_93618_ - totalWidth) / 2;
            graphics.m_280056_(f_96547_, shownLabel, startX, y, 0xFFB7C0CA, false);
            graphics.m_280056_(f_96547_, value, startX + labelWidth + 4, y, accent(level), false);
        }

        private void drawBanner(GuiGraphics graphics, int x, int y, int width, int height, DifficultyLevel level) {
            ResourceLocation texture = new ResourceLocation("soulrise_core",
                    "textures/gui/difficulty/" + level.id() + ".png");
            // The texture lookup runs on every frame. A missing banner falls back to the drawn
            // placeholder.
            if (Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent()) {
                graphics.m_280163_(texture, x, y, 0.0F, 0.0F, width, height, BANNER_SOURCE_WIDTH, BANNER_SOURCE_HEIGHT);
                return;
            }
            // No banner texture available: draw a plain panel with a roman numeral instead
            int accentColor = accent(level);
            graphics.m_280509_(x, y, x + width, y + height, 0xFF11161C);
            graphics.m_280509_(x, y + height - 3, x + width, y + height, accentColor);
            // A thin top highlight uses the accent's RGB with alpha replaced by 0x88.
            graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, (accentColor & 0x00FFFFFF) | 0x88000000);
            String mark = switch (level) {
                case EASY -> "I";
                case NORMAL -> "II";
                case HIGH -> "III";
                case EXTREME -> "IV";
            };
            graphics.m_280137_(f_96547_, mark, x + width / 2, y + (height - 8) / 2, 0xFFE5EAF0);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            ClientDifficultyState.Values values = ClientDifficultyState.values(level);
            // Narration reads the level name followed by both percentages, matching what the card
            // shows.
            output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(level.displayName()
                    + ", enemy health " + values.health() + " percent, enemy damage " + values.damage() + " percent"));
        }
    }
}
