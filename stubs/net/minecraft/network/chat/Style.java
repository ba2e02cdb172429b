// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat;

/** Colour (RGB, null for the default), bold, italic, font and click action of a component. */
public record Style(Integer color, boolean bold, boolean italic, FontDescription font, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, font, clickEvent); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, font, clickEvent); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i, font, clickEvent); }
    public Style withFont(FontDescription f) { return new Style(color, bold, italic, f, clickEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, font, e); }
}
