// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import com.mojang.brigadier.Message;
import net.minecraft.util.MiniJson;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The own text of this component (without siblings): the literal text, or the translation key. */
    String contentsText();

    /** plainCopy: same contents, no style or siblings */
    MutableComponent plainCopy();

    /** copy: a deep mutable copy */
    default MutableComponent copy() {
        MutableComponent copy = plainCopy().withStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = consumer.accept(style, contentsText());
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default String getString() { return FormattedText.super.getString(); }

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    static MutableComponent translatable(String key) { return MutableComponent.translatable(key, new Object[0]); }

    /** translatable with arguments */
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.translatable(key, args); }

    /** JSON form of components, as vanilla writes it in item NBT. */
    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component component) {
            return MiniJson.write(toMap(component));
        }

        /** fromJson: null for null input */
        public static MutableComponent fromJson(String json) {
            return json == null ? null : fromObject(MiniJson.parse(json));
        }

        private static Object toMap(Component c) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (c instanceof MutableComponent mc && mc.translationKey() != null) {
                m.put("translate", mc.translationKey());
                if (mc.translationArgs().length > 0) {
                    List<Object> with = new ArrayList<>();
                    for (Object a : mc.translationArgs()) with.add(a instanceof Component ac ? toMap(ac) : String.valueOf(a));
                    m.put("with", with);
                }
            } else {
                m.put("text", c.contentsText());
            }
            Style s = c.getStyle();
            if (s.getColor() != null) m.put("color", s.getColor().serialize());
            if (s.isBold()) m.put("bold", true);
            if (s.isItalic()) m.put("italic", true);
            if (s.isUnderlined()) m.put("underlined", true);
            if (s.isStrikethrough()) m.put("strikethrough", true);
            if (s.isObfuscated()) m.put("obfuscated", true);
            if (!c.getSiblings().isEmpty()) {
                List<Object> extra = new ArrayList<>();
                for (Component sibling : c.getSiblings()) extra.add(toMap(sibling));
                m.put("extra", extra);
            }
            return m;
        }

        private static MutableComponent fromObject(Object o) {
            if (o instanceof String s) return m_237113_(s);
            if (o instanceof List<?> l) {
                MutableComponent first = null;
                for (Object e : l) {
                    if (first == null) first = fromObject(e);
                    else first.append(fromObject(e));
                }
                return first == null ? m_237119_() : first;
            }
            if (!(o instanceof Map<?, ?> m)) return m_237113_(String.valueOf(o));
            MutableComponent c;
            if (m.get("translate") instanceof String key) {
                List<Object> args = new ArrayList<>();
                if (m.get("with") instanceof List<?> with) for (Object a : with) args.add(fromObject(a));
                c = translatable(key, args.toArray());
            } else {
                c = m_237113_(m.get("text") == null ? "" : String.valueOf(m.get("text")));
            }
            Style style = Style.EMPTY;
            if (m.get("color") instanceof String color) style = style.m_131148_(TextColor.parseColor(color));
            if (Boolean.TRUE.equals(m.get("bold"))) style = style.withBold(true);
            if (Boolean.TRUE.equals(m.get("italic"))) style = style.withItalic(true);
            if (Boolean.FALSE.equals(m.get("italic"))) style = style.withItalic(false);
            if (Boolean.TRUE.equals(m.get("underlined"))) style = style.withUnderlined(true);
            c.withStyle(style);
            if (m.get("extra") instanceof List<?> extra) for (Object e : extra) c.append(fromObject(e));
            return c;
        }
    }
}
