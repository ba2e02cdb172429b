package fr.garrinia.oneblock;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Identification des items spéciaux (menu, boussole de la carte du monde). */
public final class MenuItems {
    /** Identifie l'étoile du menu par son nom affiché. */
    public static boolean isMenuItem(ItemStack stack) {
        // The match is by name substring, so any nether star whose displayed name contains this
        // text counts.
        return stack.is(Items.NETHER_STAR) && stack.getHoverName().getString().contains("Menu OneBlock");
    }

    /** Identifie la boussole "Carte du monde" par son nom affiché. */
    public static boolean isWorldMap(ItemStack stack) {
        return stack.is(Items.COMPASS) && stack.getHoverName().getString().contains("Carte du monde");
    }

    /** Retire tous les items de menu et boussoles de carte de l'inventaire du joueur. */
    public static void removeMenuItems(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        // Every slot the inventory reports is visited, not only the hotbar.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (isMenuItem(stack) || isWorldMap(stack)) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    private MenuItems() {}
}
