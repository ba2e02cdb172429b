// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.item;

public class Item {}
