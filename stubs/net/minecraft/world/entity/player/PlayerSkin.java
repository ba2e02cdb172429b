// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity.player;

public record PlayerSkin(String texture) {}
