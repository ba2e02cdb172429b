// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.sounds;

public enum SoundSource { MASTER, PLAYERS, BLOCKS }
