// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Registry<WorldClock>> WORLD_CLOCK = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("world_clock"));
    private Registries() {}
}
