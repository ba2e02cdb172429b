// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core;

/** A registered value. */
public record Holder<T>(T value) {}
