// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.level;

/** A world of blocks and entities. */
public abstract class Level {}
