// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, ServerLevel level) { super(type, level); }
}
