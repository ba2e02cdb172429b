// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Every character is 6 px wide; lines are 9 px high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** Wraps the plain text at spaces (and newlines); a word wider than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            boolean first = true;
            for (String word : paragraph.split(" ", -1)) {
                if (!first && line.length() > 0 && width(line + " " + word) > maxWidth) {
                    lines.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                } else if (!first) line.append(' ');
                first = false;
                while (width(word) > maxWidth && word.codePointCount(0, word.length()) > 1) {
                    if (line.length() > 0) { lines.add(new FormattedCharSequence(line.toString())); line.setLength(0); }
                    int cut = word.offsetByCodePoints(0, Math.max(1, maxWidth / 6));
                    lines.add(new FormattedCharSequence(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
