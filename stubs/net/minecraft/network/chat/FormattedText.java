// Stand-in for Minecraft's FormattedText: text that can be walked as styled pieces.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = of("");

    /** visit: each styled piece in order (parent style applied); stops at the first non-empty result */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** getString: the plain text */
    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return b.toString();
    }

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(style, text);
            }
        };
    }

    /** of(text, style) */
    static FormattedText of(String text, Style own) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return consumer.accept(own.applyTo(style), text);
            }
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
