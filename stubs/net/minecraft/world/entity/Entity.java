// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Something in a level: a kind, a position and tags. */
public class Entity {
    private final EntityType<?> type;
    private UUID uuid = UUID.randomUUID();
    protected ServerLevel level;
    private double x, y, z;
    private boolean removed;
    private final Set<String> tags = new HashSet<>();

    public Entity(EntityType<?> type, ServerLevel level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public UUID getUUID() { return uuid; }
    protected void setUUID(UUID id) { uuid = id; }
    public ServerLevel level() { return level; }
    public void setLevel(ServerLevel level) { this.level = level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Set<String> getTags() { return tags; }
    public boolean isRemoved() { return removed; }
    /** Takes it out of its level. */
    public void discard() { removed = true; if (level != null) level.removeEntity(this); }
}
