// Stand-in for Minecraft's Style: a text colour (null = inherit).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() { return color; }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor c) { return new Style(c); }
    /** withColor(int) */
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }

    /** applyFormat: the colour formats the mod uses */
    public Style applyFormat(ChatFormatting f) { return m_131148_(TextColor.fromLegacyFormat(f)); }

    /** applyTo: this style with unset parts taken from parent */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color);
    }

    @Override
    public int hashCode() { return Objects.hash(color); }

    @Override
    public String toString() {
        return "Style{color=" + color + "}";
    }
}
