// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat.contents;

public record PlainTextContents(String text) implements net.minecraft.network.chat.ComponentContents {}
