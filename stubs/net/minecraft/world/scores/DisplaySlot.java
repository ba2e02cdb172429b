// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.scores;

public enum DisplaySlot { LIST, SIDEBAR, BELOW_NAME }
