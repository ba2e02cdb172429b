// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The blocks the mod names, registered with a block item each. */
public final class Blocks {
    public static final Block AIR = BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace("air"), new Block(false));
    public static final Block GRASS_BLOCK = register("grass_block", false);
    public static final Block DIRT = register("dirt", false);
    public static final Block OAK_LOG = register("oak_log", false);
    public static final Block OAK_LEAVES = register("oak_leaves", false);
    public static final Block SAND = register("sand", false);
    public static final Block GRAVEL = register("gravel", false);
    public static final Block SNOW_BLOCK = register("snow_block", false);
    public static final Block ICE = register("ice", false);
    public static final Block PACKED_ICE = register("packed_ice", false);
    public static final Block SPRUCE_LOG = register("spruce_log", false);
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", false);
    public static final Block SPONGE = register("sponge", false);
    public static final Block CLAY = register("clay", false);
    public static final Block JUNGLE_LOG = register("jungle_log", false);
    public static final Block JUNGLE_LEAVES = register("jungle_leaves", false);
    public static final Block MOSS_BLOCK = register("moss_block", false);
    public static final Block MUD = register("mud", false);
    public static final Block BAMBOO_BLOCK = register("bamboo_block", false);
    public static final Block MELON = register("melon", false);
    public static final Block RED_SAND = register("red_sand", false);
    public static final Block CACTUS = register("cactus", false);
    public static final Block SOUL_SAND = register("soul_sand", false);
    public static final Block GLOWSTONE = register("glowstone", false);
    public static final Block CHORUS_FLOWER = register("chorus_flower", false);
    public static final Block TNT = register("tnt", false);
    public static final Block BEDROCK = register("bedrock", false);
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", false);
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", false);
    public static final Block SEA_LANTERN = register("sea_lantern", false);
    public static final Block STONE = register("stone", true);
    public static final Block COBBLESTONE = register("cobblestone", true);
    public static final Block COAL_ORE = register("coal_ore", true);
    public static final Block IRON_ORE = register("iron_ore", true);
    public static final Block COPPER_ORE = register("copper_ore", true);
    public static final Block REDSTONE_ORE = register("redstone_ore", true);
    public static final Block GOLD_ORE = register("gold_ore", true);
    public static final Block LAPIS_ORE = register("lapis_ore", true);
    public static final Block DIAMOND_ORE = register("diamond_ore", true);
    public static final Block EMERALD_ORE = register("emerald_ore", true);
    public static final Block PRISMARINE = register("prismarine", true);
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", true);
    public static final Block SANDSTONE = register("sandstone", true);
    public static final Block TERRACOTTA = register("terracotta", true);
    public static final Block NETHERRACK = register("netherrack", true);
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", true);
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", true);
    public static final Block BLACKSTONE = register("blackstone", true);
    public static final Block MAGMA_BLOCK = register("magma_block", true);
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", true);
    public static final Block END_STONE = register("end_stone", true);
    public static final Block PURPUR_BLOCK = register("purpur_block", true);
    public static final Block OBSIDIAN = register("obsidian", true);
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", true);
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", true);
    public static final Block STONE_BRICKS = register("stone_bricks", true);
    public static final Block POLISHED_ANDESITE = register("polished_andesite", true);

    /**
     * Unlike Minecraft, where block items are registered in Items, this registers each block's
     * item right after the block, under the same id; only air is added without one.
     */
    private static Block register(String id, boolean needsPickaxe) {
        Block block = BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(id), new Block(needsPickaxe));
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), new net.minecraft.world.item.BlockItem(block));
        return block;
    }

    /**
     * Minecraft has no such method: there, whether a block needs the correct tool is set in its
     * properties and read through BlockState.requiresCorrectToolForDrops.
     */
    public static boolean needsPickaxe(Block block) { return block.needsPickaxe; }
    private Blocks() {}
}
