// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block kind; stone-like blocks drop only when mined with a pickaxe. */
public class Block {
    private final BlockState state;
    final boolean needsPickaxe;

    public Block(boolean needsPickaxe) { this.needsPickaxe = needsPickaxe; this.state = new BlockState(this); }

    public BlockState defaultBlockState() { return state; }

    /** Every block drops itself, one item. */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, Object blockEntity, Entity breaker, ItemStack tool) {
        return state.isAir() ? List.of() : List.of(new ItemStack(BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(state.getBlock())), 1));
    }

    /** The numeric id sent with break effects. */
    public static int getId(BlockState state) { return BuiltInRegistries.BLOCK.idOf(state.getBlock()); }
}
