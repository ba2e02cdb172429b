// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** 36 slots; slot 0 is the selected one (main hand). */
public class Inventory {
    private final ItemStack[] slots = new ItemStack[36];
    public Inventory() { java.util.Arrays.fill(slots, ItemStack.EMPTY); }
    public int getContainerSize() { return slots.length; }
    public ItemStack getItem(int i) { return slots[i]; }
    public void setItem(int i, ItemStack s) { slots[i] = s; }
    public ItemStack getSelected() { return slots[0]; }
    /** Puts the stack in the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < slots.length; i++) if (slots[i].isEmpty()) { slots[i] = stack; return true; }
        return false;
    }
}
