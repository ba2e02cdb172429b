package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.garrinia.oneblock.b.WorldData.Island;
import fr.garrinia.oneblock.b.WorldData.PlayerProgress;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Hôtel d'exposition : dépôt de blocs (phases OneBlock uniquement), noms FR, paliers,
 * limite de 3000 blocs déposés par heure, et données de l'hôtel par joueur en JSON.
 */
public final class HotelDeposits {

    private HotelDeposits() { }

    // ---- Noms FR + ordre d'exposition des blocs ----

    /** Nom d'affichage des blocs du hotel (par chemin d'id). */
    private static final Map<String, String> BLOCK_NAMES = Map.ofEntries(
        Map.entry("grass_block", "Terre herbeuse"), Map.entry("dirt", "Terre"),
        Map.entry("oak_log", "Bois de chêne"), Map.entry("sand", "Sable"),
        Map.entry("cobblestone", "Pierre taillée"), Map.entry("coal_ore", "Minerai de charbon"),
        Map.entry("iron_ore", "Minerai de fer"), Map.entry("stone", "Pierre"),
        Map.entry("gravel", "Gravier"), Map.entry("copper_ore", "Minerai de cuivre"),
        Map.entry("redstone_ore", "Minerai de redstone"), Map.entry("gold_ore", "Minerai d’or"),
        Map.entry("lapis_ore", "Minerai de lapis"), Map.entry("diamond_ore", "Minerai de diamant"),
        Map.entry("snow_block", "Neige"), Map.entry("ice", "Glace"),
        Map.entry("packed_ice", "Glace compactée"), Map.entry("spruce_log", "Bois de sapin"),
        Map.entry("prismarine", "Prismarine"), Map.entry("clay", "Argile"),
        Map.entry("sponge", "Éponge"), Map.entry("sea_lantern", "Lanterne marine"),
        Map.entry("jungle_log", "Bois de jungle"), Map.entry("moss_block", "Mousse"),
        Map.entry("mud", "Boue"), Map.entry("bamboo_block", "Bambou"),
        Map.entry("melon", "Pastèque"), Map.entry("sandstone", "Grès"),
        Map.entry("red_sand", "Sable rouge"), Map.entry("cactus", "Cactus"),
        Map.entry("terracotta", "Terracotta"), Map.entry("netherrack", "Netherrack"),
        Map.entry("soul_sand", "Sable des âmes"), Map.entry("nether_quartz_ore", "Minerai de quartz"),
        Map.entry("glowstone", "Pierre lumineuse"), Map.entry("blackstone", "Blackstone"),
        Map.entry("magma_block", "Magma"), Map.entry("ancient_debris", "Débris antiques"),
        Map.entry("end_stone", "Pierre de l’End"), Map.entry("purpur_block", "Purpur"),
        Map.entry("obsidian", "Obsidienne"));

    /** Nom FR lisible d'un bloc du hôtel d'exposition (id = chemin du registre). */
    public static String displayName(String path) {
        // The fallback turns the path into a spaced, capitalised name, for example
        // "deepslate_iron_ore" into "Deepslate iron ore". The path must be non-empty.
        String known = BLOCK_NAMES.get(path);
        if (known != null) {
            return known;
        }
        String s = path.replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** Nombre maximal de blocs déposés par heure et par joueur. */
    public static final long HOTEL_LIMIT = 3000L;

    /** Paliers de blocs déposés à vie, par bloc. */
    public static final long[] LIFE_TIERS = {100L, 1_000L, 10_000L, 100_000L, 1_000_000L};

    /** Ids des blocs du hôtel, dans l'ordre d'exposition (phases). */
    public static Set<String> hotelBlockIds() {
        // Blocks appearing in several phases are listed once, at their first phase. The set is
        // rebuilt on every call.
        Set<String> ids = new LinkedHashSet<>();
        for (PhaseRegistry.Phase phase : PhaseRegistry.getPhases()) {
            for (PhaseRegistry.Weighted w : phase.blocks()) {
                ids.add(BuiltInRegistries.BLOCK.getKey(w.block()).getPath());
            }
        }
        return ids;
    }

    /** Chemin d'id du bloc d'un item, ou null si l'item n'est pas un bloc. */
    private static String blockIdOf(ItemStack stack) {
        // Only the registry path is kept, without the namespace, to match the ids from
        // hotelBlockIds.
        if (stack.getItem() instanceof BlockItem blockItem) {
            return BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).getPath();
        }
        return null;
    }

    /** Ajoute count à un bloc donné de l'hôtel, sans limite horaire. */
    public static void depositBlocks(ServerPlayer player, String blockId, long count) {
        // Bypasses the hourly counter and leaves the inventory untouched. The stat is recorded
        // even when the player has no island.
        Island island = OneBlockMod.getGame().islandOf(player.getUUID());
        if (island != null) {
            island.hotel.merge(blockId, count, Long::sum);
        }
        QuestManager.addStat(player, count, "hotel:" + blockId, "deposit");
    }

    /**
     * Dépose du bloc dans le hôtel : main seule par défaut, tout l'inventaire si {@code wholeInventory}.
     * Seuls les blocs du hôtel OneBlock sont acceptés, et au plus 3000 par heure
     * (fenêtre ancrée au premier dépôt). Au-delà, le surplus reste dans l'inventaire.
     */
    public static long depositInventory(ServerPlayer player, boolean wholeInventory) {
        Island island = OneBlockMod.getGame().islandOf(player.getUUID());
        if (island == null) {
            // Returns before the window is touched, so a player without an island never starts or
            // resets a window.
            player.sendSystemMessage(Component.literal("§cIl te faut une île pour déposer des blocs."));
            return 0L;
        }
        PlayerProgress progress = QuestManager.getProgress(player.getUUID());
        long now = System.currentTimeMillis();
        // The window is fixed, not sliding. The first call after 3,600,000 ms starts a new window,
        // even if that call deposits nothing.
        if (now - progress.hotelWin > 3_600_000L) { // hors de la fenêtre d'1 h : réinitialise
            progress.hotelWin = now;
            progress.hotelCount = 0L;
        }
        Set<String> blocks = hotelBlockIds();
        long deposited = 0L;
        boolean capHit = false;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Identity comparison, so without wholeInventory only the exact main-hand stack
            // qualifies.
            if (stack.isEmpty() || !(wholeInventory || stack == player.getMainHandItem())) {
                continue;
            }
            String id = blockIdOf(stack);
            if (id == null || !blocks.contains(id)) {
                continue;
            }
            // The cap is checked per stack. Once the counter reaches 3000, the remaining slots are
            // not scanned.
            long room = HOTEL_LIMIT - progress.hotelCount;
            if (room <= 0L) {
                capHit = true;
                break;
            }
            int before = stack.getCount();
            // The cast cannot overflow because take is at most the stack count. For example, with
            // room 40 and a 64-item stack, 40 are taken, 24 stay, and the cap is flagged.
            int take = (int) Math.min(room, before);
            stack.shrink(take);
            if (take < before) {
                capHit = true;
            }
            progress.hotelCount += take;
            deposited += take;
            // Island stock and the player's lifetime stat both grow by the same amount.
            island.hotel.merge(id, (long) take, Long::sum);
            QuestManager.addStat(player, take, "hotel:" + id, "deposit");
        }
        if (deposited > 0L) {
            player.sendSystemMessage(Component.literal("§a✔ " + deposited + " bloc(s) déposé(s) à l'hôtel d'exposition."));
        } else if (!capHit) {
            player.sendSystemMessage(Component.literal("§eRien à déposer : tiens un bloc de OneBlock en main (ou /depot all)."));
        }
        if (capHit) {
            player.sendSystemMessage(Component.literal("§6Limite atteinte : " + HOTEL_LIMIT + " blocs par heure."));
        }
        // Runs even when nothing changed, because the window reset above may have modified
        // progress.
        QuestManager.markDirty();
        return deposited;
    }

    /** Données hôtel pour le panneau client : stock île + vie du joueur + prochain palier. */
    public static JsonArray hotelJson(ServerPlayer player) {
        Island island = OneBlockMod.getGame().islandOf(player.getUUID());
        PlayerProgress progress = QuestManager.getProgress(player.getUUID());
        JsonArray list = new JsonArray();
        for (String id : hotelBlockIds()) {
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            b.addProperty("name", displayName(id));
            // Stock is per island, while life is per player, taken from the "hotel:" stats.
            b.addProperty("island", island == null ? 0L : island.hotel.getOrDefault(id, 0L));
            long life = progress.stats.getOrDefault("hotel:" + id, 0L);
            b.addProperty("life", life);
            long next = 0L;
            for (long tier : LIFE_TIERS) {
                // The comparison is strict, so life 100 gives next 1000. Once life reaches
                // 1,000,000, next stays 0.
                if (life < tier) {
                    next = tier;
                    break;
                }
            }
            b.addProperty("next", next);
            list.add(b);
        }
        return list;
    }

}
