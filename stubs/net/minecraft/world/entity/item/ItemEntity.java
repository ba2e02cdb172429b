// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying in the world. */
public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickUpDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(EntityTypes.ITEM, (net.minecraft.server.level.ServerLevel) level);
        this.item = item;
        setPos(x, y, z);
    }
    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { pickUpDelay = ticks; }
    public int getPickUpDelay() { return pickUpDelay; }
}
