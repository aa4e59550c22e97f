/*
 * Draws a centred panel with one clickable card per SoulRiseClass value. Clicking a card sends
 * that class's rootId to the server, and the reply, handled by ClientClassSelectionState, may
 * close the screen or set a status line drawn near the panel bottom. Hovering a card shows a
 * tooltip built from the class's title, role, buff, debuff and note lines, with each line wrapped
 * to about 54 characters.
 */
package io.github.galsario.soulrisecore.client.classchoice;

import io.github.galsario.soulrisecore.network.CoreNetwork;
import io.github.galsario.soulrisecore.progression.SoulRiseClass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ClassSelectionScreen extends Screen {
    private static final int BUFF_COLOR = 0x8FCB9B;
    private static final int DEBUFF_COLOR = 0xD98C8C;
    private static final int NOTE_COLOR = 0xD2D5DA;

    /**
     * Panel geometry is computed in m_7856_ and read by m_88315_ to draw the background and place
     * the text.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public ClassSelectionScreen() {
        super(Component.m_237113_("Choose Your Class"));
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 510 by 190, otherwise f_96543_ or f_96544_ minus 20; e.g. f_96543_
        // = 427 gives a 407-wide panel with its left edge at 10.
        panelWidth = Math.min(510, f_96543_ - 20);
        panelHeight = Math.min(190, f_96544_ - 20);
        panelLeft = (f_96543_ - panelWidth) / 2;
        panelTop = (f_96544_ - panelHeight) / 2;

        int gap = 8;
        // Five cards share the width left after 32 pixels of padding and four 8-pixel gaps. With
        // panelWidth 510, available is 446, cardWidth is 89 and total is 477, so the row starts 16
        // pixels in. Integer division can leave up to four spare pixels, which the centring
        // splits.
        int available = panelWidth - 32 - gap * 4;
        int cardWidth = available / 5;
        int total = cardWidth * 5 + gap * 4;
        int x = panelLeft + (panelWidth - total) / 2;
        int y = panelTop + 52;

        // Widths are computed for five cards, so the row fits the panel only while SoulRiseClass
        // has at most five values; each card is 78 high and sits 52 below the panel top.
        for (SoulRiseClass choice : SoulRiseClass.values()) {
            m_142416_(new ClassButton(x, y, cardWidth, 78, choice));
            x += cardWidth + gap;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, 0xE0151820);
        graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + 1, 0xFF9BA7B5);
        graphics.m_280509_(panelLeft, panelTop + panelHeight - 1, panelLeft + panelWidth, panelTop + panelHeight, 0xFF56606B);

        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, panelTop + 12, 0xFFF2E3C2);
        graphics.m_280137_(f_96547_, "Five free class resets are available throughout Episode 1.", f_96543_ / 2, panelTop + 29, 0xFFB9C0C9);
        // super draws the registered buttons here, so cards appear over the panel while the
        // message and tooltip are drawn over the cards.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        String message = ClientClassSelectionState.visibleMessage();
        // visibleMessage returns an empty string once its 3-second window ends, so the line
        // disappears with no other reset.
        if (!message.isBlank()) {
            graphics.m_280137_(f_96547_, message, f_96543_ / 2, panelTop + panelHeight - 17, 0xFFFF8B7B);
        }

        // Only the first hovered card gets a tooltip; break stops the search after it.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof ClassButton button && button.m_5953_(mouseX, mouseY)) {
                graphics.m_280666_(f_96547_, tooltip(button.choice), mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Lines run in this order: title, role, a blank line, buffs, debuffs, then notes behind
     * another blank only when there are notes, and a closing cost line.
     */
    private List<Component> tooltip(SoulRiseClass choice) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(choice.title()).m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237113_(choice.role()).m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237119_());
        for (String buff : choice.buffLines()) {
            wrap(lines, buff, BUFF_COLOR);
        }
        for (String debuff : choice.debuffLines()) {
            wrap(lines, debuff, DEBUFF_COLOR);
        }
        if (!choice.noteLines().isEmpty()) {
            lines.add(Component.m_237119_());
            for (String note : choice.noteLines()) {
                wrap(lines, note, NOTE_COLOR);
            }
        }
        lines.add(Component.m_237119_());
        lines.add(Component.m_237113_("Class root cost: free").m_130940_(ChatFormatting.GRAY));
        return lines;
    }

    /**
     * Wraps greedily at 54 characters, breaking at the last space at or before index 54. It cuts
     * hard at 54 when no space is found or the only space is at index 0. E.g. a 70-character line
     * with a space at index 50 gives 50 characters, then the trimmed 19 that remain. Trimming
     * drops the leading space so the next line starts on a word, and an empty remainder adds no
     * line.
     */
    private void wrap(List<Component> lines, String text, int color) {
        String remaining = text;
        while (remaining.length() > 54) {
            int split = remaining.lastIndexOf(' ', 54);
            if (split <= 0) {
                split = 54;
            }
            lines.add(coloredLine(remaining.substring(0, split), color));
            remaining = remaining.substring(split).trim();
        }
        if (!remaining.isEmpty()) {
            lines.add(coloredLine(remaining, color));
        }
    }

    private Component coloredLine(String text, int color) {
        return Component.m_237113_(text).m_130938_(style -> style.m_131148_(TextColor.m_131266_(color)));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * A card tied to one SoulRiseClass; its label and narration both use the class title.
     */
    private final class ClassButton extends AbstractButton {
        private final SoulRiseClass choice;

        private ClassButton(int x, int y, int width, int height, SoulRiseClass choice) {
            super(x, y, width, height, Component.m_237113_(choice.title()));
            this.choice = choice;
        }

        @Override
        public void m_5691_() {
            // Only sends the request; nothing here closes the screen, which waits for a server
            // reply.
            CoreNetwork.sendClassSelection(choice.rootId());
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // m_198029_ switches both the border and the fill colour, and the fill is drawn 2
            // pixels inside so the border shows as a frame.
            int border = m_198029_() ? 0xFFFFD47A : 0xFF65707C;
            int fill = m_198029_() ? 0xFF2C4058 : 0xFF242832;
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
            graphics.m_280509_(m_252754_() + 2, m_252907_() + 2, m_252754_() + f_93618_ - 2, m_252907_() + f_93619_ - 2, fill);

            // choice.icon() is parsed as a resource location and looked up in f_257033_. The
            // result is drawn as an ItemStack, centred by subtracting its 16-pixel width.
            ResourceLocation icon = ResourceLocation.m_135820_(choice.icon());
            graphics.m_280480_(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(icon)), m_252754_() + (f_93618_ - 16) / 2, m_252907_() + 12);
            graphics.m_280137_(ClassSelectionScreen.this.f_96547_, choice.title(), m_252754_() + f_93618_ / 2, m_252907_() + 39, 0xFFFFFFFF);
            graphics.m_280137_(ClassSelectionScreen.this.f_96547_, "SELECT", m_252754_() + f_93618_ / 2, m_252907_() + 59, m_198029_() ? 0xFFFFD47A : 0xFF9DA8B5);
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            output.m_169146_(NarratedElementType.TITLE, m_6035_());
        }
    }
}
