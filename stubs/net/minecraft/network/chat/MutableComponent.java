// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Holds only literal text; Minecraft's keeps ComponentContents, which can also be translatable,
 * keybind or score content.
 */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text) {
        this.text = text;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    @Override
    public String contentsText() { return text; }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent plainCopy() { return new MutableComponent(text); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.m_237113_(text)); }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> modifier) { return setStyle(modifier.apply(style)); }

    /** withStyle(Style): the given style over this one */
    public MutableComponent withStyle(Style over) { return setStyle(over.applyTo(style)); }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text)
                && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, style, siblings); }

    /**
     * Gives the plain text; Minecraft's toString gives a debug form with contents, siblings and
     * style.
     */
    @Override
    public String toString() { return getString(); }
}
