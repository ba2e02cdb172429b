// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player p) { super(p); }

    /** Right click on a block; cancelling stops the use. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final BlockPos pos;
        public RightClickBlock(Player p, BlockPos pos) { super(p); this.pos = pos; }
        public BlockPos getPos() { return pos; }
    }

    /** Right click in the air with an item; cancelling stops the item's use. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        private final ItemStack stack;
        public RightClickItem(Player p, ItemStack stack) { super(p); this.stack = stack; }
        public ItemStack getItemStack() { return stack; }
    }
}
