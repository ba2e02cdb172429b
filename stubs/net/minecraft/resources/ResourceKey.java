// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.resources;

/** The key of a registry entry: the registry's id and the entry's id. */
public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location(), location);
    }
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }
}
