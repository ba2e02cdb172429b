// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat.numbers;

/** How a score's number is shown in the sidebar. */
public interface NumberFormat {}
