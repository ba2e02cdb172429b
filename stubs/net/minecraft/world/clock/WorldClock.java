// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.clock;

/** A clock of the world (the overworld's day cycle). */
public final class WorldClock {}
