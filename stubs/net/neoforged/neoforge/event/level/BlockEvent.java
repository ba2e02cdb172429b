// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final BlockPos pos;
    protected BlockEvent(BlockPos pos) { this.pos = pos; }
    public BlockPos getPos() { return pos; }

    /** An entity places a block; cancelling leaves the spot as it was. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;
        private final BlockState placed;
        public EntityPlaceEvent(Entity entity, BlockPos pos, BlockState placed) { super(pos); this.entity = entity; this.placed = placed; }
        public Entity getEntity() { return entity; }
        public BlockState getPlacedBlock() { return placed; }
    }
}
