// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class LivingEntity extends Entity {
    private float health = 20;
    public LivingEntity(EntityType<?> type, ServerLevel level) { super(type, level); }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = h; }
    public float getMaxHealth() { return 20; }
}
