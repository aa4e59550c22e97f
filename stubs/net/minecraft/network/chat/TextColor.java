// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }

    /** fromLegacyFormat: null for non-colour formats */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.getColor() == null ? null : new TextColor(format.getColor());
    }

    public int getValue() { return value; }

    /**
     * Names any value matching a legacy colour; Minecraft names only colours made from a
     * ChatFormatting.
     */
    public String serialize() {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.getColor() != null && f.getColor() == value) return f.getName();
        }
        return String.format("#%06X", value);
    }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
