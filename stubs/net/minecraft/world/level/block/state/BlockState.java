// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;
    public BlockState(Block block) { this.block = block; }
    public Block getBlock() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean requiresCorrectToolForDrops() { return Blocks.needsPickaxe(block); }
}
