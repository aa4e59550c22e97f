// Stand-in for Minecraft's Font: fixed metrics (line height 9, 6 px per character) and greedy word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every character is 6 px wide here, unlike the game's per-glyph widths, and a word wider than the
 * line is never split.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        String plain = strip(text);
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(candidate) > maxWidth) {
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    public static String plain(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    /** Drops legacy formatting codes (section sign + one character), which take no width. */
    static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
