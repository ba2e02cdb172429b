// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.sounds;

public record SoundEvent(net.minecraft.resources.Identifier location) {}
