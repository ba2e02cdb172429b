// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

public enum EntitySpawnReason { NATURAL, COMMAND, SPAWN_ITEM_USE }
