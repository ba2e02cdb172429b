// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /** Unknown block ids give air, unknown item ids give air, unknown entity ids give null. */
    public static final Ids<Block> BLOCK = new Ids<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);

    static {
        // Loading these classes registers their entries.
        for (String c : new String[]{"net.minecraft.world.item.Items", "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityTypes"}) {
            try { Class.forName(c); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
    }

    /** A registry that also numbers its entries in registration order. */
    public static final class Ids<T> extends Registry<T> {
        private final java.util.Map<T, Integer> numbers = new java.util.IdentityHashMap<>();
        Ids(Identifier defaultId) { super(defaultId); }
        @Override public <V extends T> V register(Identifier id, V value) { numbers.put(value, numbers.size()); return super.register(id, value); }
        public int idOf(T value) { return numbers.getOrDefault(value, -1); }
    }
    private BuiltInRegistries() {}
}
