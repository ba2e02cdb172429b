// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat.contents;

/** A translation key; shown as the key itself, since no language file is loaded. */
public record TranslatableContents(String key) implements net.minecraft.network.chat.ComponentContents {
    public String getKey() { return key; }
    public String text() { return key; }
}
