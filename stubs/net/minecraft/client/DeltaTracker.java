// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {};
}
