package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Zones du hub (spawn, île, arène, donjon…), affichées comme points sur la carte
 * du monde (x/y exprimés en % de la carte).
 *
 * Persisté dans zones.json (cf. ConfigFiles). Chargé à la demande, au premier accès.
 */
public final class ZoneManager {
    private ZoneManager() {}

    /**
     * x and y are positions in percent of the map, as the defaults show (0–100).
     */
    public record Zone(String id, String name, String desc, String icon, int x, int y) {}

    private static final String ZONES_FILE = "zones.json";

    /**
     * An empty list means "not loaded yet". loadZones never leaves it empty.
     */
    private static List<Zone> zones = List.of();

    /** Zones par défaut, si zones.json est absent ou ne contient aucune zone valide. */
    private static List<Zone> defaults() {
        return List.of(
                new Zone("spawn", "Spawn", "Le hub central du serveur.", "🏛️", 50, 57),
                new Zone("island", "Mon île", "Ton OneBlock.", "🟩", 63, 17),
                new Zone("event", "Événement", "Événements du serveur.", "🎉", 34, 18),
                new Zone("arena", "Arène", "Combats et défis.", "⚔️", 19, 42),
                new Zone("dungeon", "Donjon", "Explore et affronte des boss.", "🏰", 78, 31),
                new Zone("shop", "Boutique", "Items et cosmétiques.", "💎", 86, 58),
                new Zone("mine", "Mine", "Ressources et minerais.", "⛏️", 72, 78),
                new Zone("market", "Marché", "Échanges entre joueurs.", "🛒", 20, 76)
        );
    }

    /**
     * Synchronized so concurrent first calls load the file only once.
     */
    public static synchronized List<Zone> getZones() {
        if (zones.isEmpty()) loadZones();
        return zones;
    }

    /** Charge (ou crée avec les défauts) zones.json. Tolérant : entrées invalides ignorées. */
    public static synchronized void loadZones() {
        List<Zone> list = new ArrayList<>();
        JsonElement el = fr.garrinia.oneblock.config.ConfigFiles.readJson(ZONES_FILE);
        if (el != null && el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                try {
                    JsonObject o = e.getAsJsonObject();
                    // id, name, x and y are required. desc defaults to empty, and icon defaults to
                    // a pin.
                    list.add(new Zone(o.get("id").getAsString(), o.get("name").getAsString(),
                            o.has("desc") ? o.get("desc").getAsString() : "",
                            o.has("icon") ? o.get("icon").getAsString() : "📍",
                            o.get("x").getAsInt(), o.get("y").getAsInt()));
                } catch (RuntimeException ex) {
                    fr.garrinia.oneblock.config.ConfigFiles.LOGGER.warn("[OneBlock] Zone ignorée dans {} : {}", ZONES_FILE, e);
                }
            }
        }
        // This also applies when the file held only invalid entries. In that case the file is
        // overwritten with the defaults.
        if (list.isEmpty()) {
            list = new ArrayList<>(defaults());
            // On persiste le tableau construit à partir des défauts, jamais la valeur lue par readJson.
            JsonArray arr = new JsonArray();
            for (Zone z : list) {
                JsonObject o = new JsonObject();
                o.addProperty("id", z.id());
                o.addProperty("name", z.name());
                o.addProperty("desc", z.desc());
                o.addProperty("icon", z.icon());
                o.addProperty("x", z.x());
                o.addProperty("y", z.y());
                arr.add(o);
            }
            fr.garrinia.oneblock.config.ConfigFiles.writeJson(ZONES_FILE, arr);
        }
        zones = List.copyOf(list);
    }

    public static Zone findZone(String id) {
        // This is a linear scan. With a duplicate id the first zone wins, and an unknown id
        // returns null.
        for (Zone z : getZones()) if (z.id().equals(id)) return z;
        return null;
    }
}
