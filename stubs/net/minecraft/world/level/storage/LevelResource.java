// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.level.storage;

/** A path inside the world folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
