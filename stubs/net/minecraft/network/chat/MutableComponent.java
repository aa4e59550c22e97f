// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String translationKey;
    private final Object[] translationArgs;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String translationKey, Object[] translationArgs) {
        this.text = text;
        this.translationKey = translationKey;
        this.translationArgs = translationArgs;
    }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args); }

    /** The translation key, or null for literal text. */
    public String translationKey() { return translationKey; }

    public Object[] translationArgs() { return translationArgs; }

    /** Literal text; a translatable shows its key (with any arguments after it). */
    @Override
    public String contentsText() {
        if (translationKey == null) return text;
        if (translationArgs.length == 0) return translationKey;
        StringBuilder b = new StringBuilder(translationKey);
        for (Object a : translationArgs) b.append(' ').append(a instanceof Component c ? c.getString() : String.valueOf(a));
        return b.toString();
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent plainCopy() { return new MutableComponent(text, translationKey, translationArgs); }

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

    public MutableComponent withStyle(ChatFormatting... formats) { return setStyle(style.applyFormats(formats)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text)
                && java.util.Objects.equals(translationKey, c.translationKey)
                && java.util.Arrays.equals(translationArgs, c.translationArgs)
                && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(text, translationKey, style, siblings); }

    @Override
    public String toString() { return getString(); }
}
