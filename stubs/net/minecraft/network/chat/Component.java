// Stand-in for Minecraft's Component: literal chat text with a style and appended siblings.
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

    /** The own text of this component (without siblings): the literal text. */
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

    /** JSON form of components, as vanilla writes it in item NBT. */
    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component component) {
            return MiniJson.write(toMap(component));
        }

        private static Object toMap(Component c) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("text", c.contentsText());
            Style s = c.getStyle();
            if (s.getColor() != null) m.put("color", s.getColor().serialize());
            if (!c.getSiblings().isEmpty()) {
                List<Object> extra = new ArrayList<>();
                for (Component sibling : c.getSiblings()) extra.add(toMap(sibling));
                m.put("extra", extra);
            }
            return m;
        }
    }
}
