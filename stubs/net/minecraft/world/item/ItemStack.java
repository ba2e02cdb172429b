// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** An item, a count, an optional custom name and the wear of a tool. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private Component customName;
    private int damage;

    public ItemStack(Item item, int count) { this.item = item == null ? Items.AIR : item; this.count = count; }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return item == other; }
    public void shrink(int n) { count -= n; }
    public int getDamageValue() { return damage; }
    public void setCustomName(Component name) { customName = name; }
    public ItemStack copy() { ItemStack s = new ItemStack(item, count); s.customName = customName; s.damage = damage; return s; }
    public Component getHoverName() { return customName != null ? customName : Component.literal(BuiltInRegistries.ITEM.getKey(item).getPath()); }
    private boolean isPickaxe() { return BuiltInRegistries.ITEM.getKey(item).getPath().endsWith("_pickaxe"); }
    public boolean isCorrectToolForDrops(BlockState state) { return !state.requiresCorrectToolForDrops() || isPickaxe(); }
    /** A tool wears by one per block mined. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player miner) { if (isPickaxe()) damage++; }
    @Override public String toString() { return count + "x " + BuiltInRegistries.ITEM.getKey(item).getPath(); }
}
