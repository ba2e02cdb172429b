// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A kind of entity and how to make one. */
public final class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, ServerLevel, T> factory;

    public EntityType(BiFunction<EntityType<T>, ServerLevel, T> factory) { this.factory = factory; }

    public T create(ServerLevel level) { return factory == null ? null : factory.apply(this, level); }

    /** Makes one at the block's bottom centre and adds it; null when it was refused. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T e = create(level);
        if (e == null) return null;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.addFreshEntity(e) ? e : null;
    }
}
