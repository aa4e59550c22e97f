// Stand-in for Minecraft's GuiGraphics: records each drawing call (fills, text, items, textures) in GUI coordinates for screenshots and tests.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public sealed interface Op permits Fill, Text, Item, Blit {
    }

    /** A filled rectangle; color is ARGB. */
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Op {
    }

    /** A line of text at its top-left corner; scale is the pose scale it was drawn with. */
    public record Text(String text, int x, int y, int color, boolean shadow, float scale) implements Op {
    }

    /** An item icon (16x16 scaled) at its top-left corner. */
    public record Item(ItemStack stack, int x, int y, int size) implements Op {
    }

    /** A region of a texture drawn at x, y. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height,
                       float u, float v, int textureWidth, int textureHeight) implements Op {
    }

    private final List<Op> ops = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public List<Op> ops() {
        return ops;
    }

    /** Every text drawn, in drawing order. */
    public List<String> texts() {
        return ops.stream().filter(Text.class::isInstance).map(op -> ((Text) op).text()).toList();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Fill(pose.x(Math.min(x1, x2)), pose.y(Math.min(y1, y2)),
                pose.x(Math.max(x1, x2)), pose.y(Math.max(y1, y2)), color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        // Colors without alpha draw opaque, as the game's font renderer does.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        ops.add(new Text(Font.strip(text), pose.x(x), pose.y(y), argb, shadow, pose.scaleY()));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        m_280137_(font, Font.plain(text), x, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) {
            ops.add(new Item(stack, pose.x(x), pose.y(y), Math.round(16 * pose.scaleY())));
        }
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        ops.add(new Blit(texture, pose.x(x), pose.y(y), pose.x(x + width) - pose.x(x), pose.y(y + height) - pose.y(y),
                u, v, textureWidth, textureHeight));
    }

    /** Draws a tooltip box beside the mouse, kept on screen, with one line per component. */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth) {
            x = Math.max(4, mouseX - 16 - width);
        }
        if (y + height + 3 > guiHeight) {
            y = guiHeight - height - 3;
        }
        y = Math.max(4, y);
        m_280509_(x - 3, y - 4, x + width + 3, y + height + 4, 0xF0100010);
        m_280509_(x - 3, y - 3, x + width + 3, y - 2, 0x505000FF);
        m_280509_(x - 3, y + height + 2, x + width + 3, y + height + 3, 0x5028007F);
        for (int index = 0; index < lines.size(); index++) {
            Component line = lines.get(index);
            TextColor color = line.getStyle().getColor();
            m_280056_(font, line.getString(), x, y, color == null ? 0xFFFFFFFF : color.getValue(), true);
            y += index == 0 ? 12 : 10;
        }
    }
}
