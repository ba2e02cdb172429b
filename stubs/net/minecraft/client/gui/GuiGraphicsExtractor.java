// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A drawing surface that draws nothing: it keeps every text drawn, in order, as plain strings. */
public class GuiGraphicsExtractor {
    private final int width, height;
    private final List<String> drawnText = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public List<String> drawnText() { return drawnText; }
    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void text(Font font, String text, int x, int y, int color, boolean shadow) { drawnText.add(text); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { drawnText.add(text.getString()); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { drawnText.add(text.text()); }
}
