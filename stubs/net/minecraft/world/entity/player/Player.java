// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    protected Player(ServerLevel level) { super(EntityTypes.PLAYER, level); }
}
