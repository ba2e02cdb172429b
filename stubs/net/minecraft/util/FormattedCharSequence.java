// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.util;

/** One laid-out line of text. */
public record FormattedCharSequence(String text) {}
