// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text shown for these contents. */
    String text();
}
