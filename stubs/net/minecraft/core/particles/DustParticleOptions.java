// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {}
