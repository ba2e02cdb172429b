// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Plain items: the menu star, the map compass, tools and the event rewards. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item COMPASS = register("compass");
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe");
    public static final Item IRON_PICKAXE = register("iron_pickaxe");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item CHEST = register("chest");
    public static final Item STICK = register("stick");
    static {
        for (String id : new String[]{"cooked_beef", "golden_apple", "diamond", "emerald", "experience_bottle", "iron_ingot",
                "cake", "golden_carrot", "netherite_ingot"}) register(id);
    }

    private static Item register(String id) { return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), new Item()); }
    private Items() {}
}
