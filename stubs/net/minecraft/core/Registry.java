// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Entries by id, both ways. getValue gives the default entry (or null) for an unknown id. */
public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new java.util.IdentityHashMap<>();
    private final Identifier defaultId;

    public Registry(Identifier defaultId) { this.defaultId = defaultId; }

    public <V extends T> V register(Identifier id, V value) { byId.put(id, value); ids.put(value, id); return value; }
    public Identifier getKey(T value) { return ids.get(value); }
    /** The entry under this id, without the default. */
    public java.util.Optional<T> getOptional(Identifier id) { return java.util.Optional.ofNullable(byId.get(id)); }
    public T getValue(Identifier id) { T v = byId.get(id); return v != null || defaultId == null ? v : byId.get(defaultId); }
    public Holder<T> getOrThrow(ResourceKey<T> key) {
        T v = byId.get(key.location());
        if (v == null) throw new IllegalStateException("Entrée absente : " + key.location());
        return new Holder<>(v);
    }
}
