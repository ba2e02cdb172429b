/*
 * Loads the dungeon list from dungeons.json and caches it as an immutable list. getDungeons loads
 * it on first use, and reload parses each array entry on its own, skipping any that fail. If no
 * entry survives, reload uses the four built-in dungeons and writes them back to the file with the
 * same keys the parser reads, so the next reload reads them from disk. Both public methods
 * synchronize on the class, so a reload cannot interleave with a read of the cached field.
 */
package fr.garrinia.oneblock.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Donjons et leurs mobs, lus depuis dungeons.json. */
public final class DungeonConfig {

    /**
     * Resolved by ConfigFiles under its config directory for both the read and the fallback write.
     */
    private static final String FILE = "dungeons.json";

    /**
     * Both fields are required when parsing: a mob object missing name or image makes its whole
     * dungeon entry fail and be skipped.
     */
    public record DungeonMob(String name, String image) {
    }

    /**
     * Un donjon : ses mobs, ses récompenses et son nombre d'ordres ({@code tiers}, 10 par défaut).
     */
    public record Dungeon(String id, String name, String color, String description, String image,
                          List<DungeonMob> mobs, List<String> rewards, int tiers) {
    }

    /**
     * An empty list means nothing has been loaded yet. Once reload runs, the list is never empty,
     * because any empty result is replaced by the defaults.
     */
    private static List<Dungeon> dungeons = List.of();

    /** Construit un donjon depuis les valeurs embarquées (fichier absent ou invalide). */
    private static Dungeon create(String id, String name, String color, String description,
                                  List<DungeonMob> mobs, List<String> rewards) {
        // Uses the same fallbacks as the parser, so a built-in dungeon matches a file entry that
        // omits image and tiers; for example id "ombrefer" gets image "dg_ombrefer" and 10 tiers.
        return new Dungeon(id, name, color, description, "dg_" + id, mobs, rewards, 10);
    }

    /**
     * Only used when the file yields no valid dungeon; the list order is kept in memory and in the
     * written file.
     */
    private static List<Dungeon> defaultDungeons() {
        return List.of(
                create("ombrefer", "OMBREFER", "#E8B92A",
                        "Ombrefer est une ancienne mine de fer abandonnée au creux de la montagne. Ses galeries sombres, éclairées de vieilles lanternes, cachent des veines de minerai rare et les golems de rouille qui les gardent.",
                        List.of(
                                new DungeonMob("Golem de rouille", "mob_ombrefer_rouille"),
                                new DungeonMob("Chauve-souris des galeries", "mob_ombrefer_galerie"),
                                new DungeonMob("Mineur spectral", "mob_ombrefer_mineur")
                        ),
                        List.of("Lingots de fer", "Minerai rare", "Pioche runique", "Lanterne ancienne")
                ),
                create("sylvaline", "SYLVALINE", "#B04BE0",
                        "Un sanctuaire millénaire envahi par la mousse et les racines géantes. Des runes violettes y brillent encore et les esprits de la forêt défendent chaque clairière contre les intrus.",
                        List.of(
                                new DungeonMob("Tréant moussu", "mob_sylvaline_treant"),
                                new DungeonMob("Esprit sylvestre", "mob_sylvaline_esprit"),
                                new DungeonMob("Loup des ronces", "mob_sylvaline_ronces")
                        ),
                        List.of("Sève enchantée", "Graines rares", "Rune de nature", "Arc sylvestre")
                ),
                create("pyrelith", "PYRELITH", "#E8433A",
                        "Un temple volcanique bâti entre des rivières de lave et des piliers d'obsidienne. La chaleur y est écrasante, et ses gardiens de magma ne laissent personne repartir les mains pleines.",
                        List.of(
                                new DungeonMob("Golem de magma", "mob_pyrelith_magma"),
                                new DungeonMob("Salamandre ardente", "mob_pyrelith_salamandre"),
                                new DungeonMob("Prêtre de cendre", "mob_pyrelith_cendre")
                        ),
                        List.of("Cœur de magma", "Obsidienne pure", "Bâton de braise", "Armure de feu")
                ),
                create("abyssale", "ABYSSALE", "#6FD0F0",
                        "Une cité de corail engloutie, éclairée par des lueurs bleues venues des profondeurs. Les courants y dessinent des couloirs de perles, et des créatures géantes rôdent entre les colonnes.",
                        List.of(
                                new DungeonMob("Gardien de corail", "mob_abyssale_corail"),
                                new DungeonMob("Anguille lumineuse", "mob_abyssale_anguille"),
                                new DungeonMob("Crabe titan", "mob_abyssale_crabe")
                        ),
                        List.of("Perles des abysses", "Trident ancien", "Corail éclatant", "Couronne marine")
                )
        );
    }

    /** Les donjons disponibles, chargés depuis le fichier au premier usage. */
    public static synchronized List<Dungeon> getDungeons() {
        // Because reload always leaves a non-empty list, the file is read only once here, and
        // later changes on disk need an explicit reload.
        if (dungeons.isEmpty()) reload();
        return dungeons;
    }

    /** Relit dungeons.json. Absent/invalide → donjons par défaut + écriture du fichier. */
    public static synchronized void reload() {
        List<Dungeon> loaded = new ArrayList<>();
        JsonElement root = ConfigFiles.readJson(FILE);
        // A root that is not an array, such as an object, is handled like a missing file: it falls
        // through to the defaults and is overwritten on disk.
        if (root != null && root.isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray()) {
                // Chaque donjon est isolé : une entrée invalide est ignorée, les autres se chargent.
                try {
                    // Throws for a non-object element, which the catch below turns into a skipped
                    // entry.
                    JsonObject obj = e.getAsJsonObject();
                    List<DungeonMob> mobs = new ArrayList<>();
                    // mobs is required: when the key is absent, the loop iterates over null and
                    // throws, so the entry is dropped. An empty array is accepted.
                    for (JsonElement m : obj.getAsJsonArray("mobs")) {
                        JsonObject mo = m.getAsJsonObject();
                        mobs.add(new DungeonMob(mo.get("name").getAsString(), mo.get("image").getAsString()));
                    }
                    List<String> rewards = new ArrayList<>();
                    // rewards is optional; when it is absent the dungeon gets an empty list.
                    if (obj.has("rewards")) {
                        obj.getAsJsonArray("rewards").forEach(r -> rewards.add(r.getAsString()));
                    }
                    // id and name are required. The description is read from the key "desc", color
                    // falls back to "#E8433A", image falls back to "dg_" plus the id, and tiers
                    // falls back to 10.
                    loaded.add(new Dungeon(obj.get("id").getAsString(), obj.get("name").getAsString(),
                            obj.has("color") ? obj.get("color").getAsString() : "#E8433A",
                            obj.has("desc") ? obj.get("desc").getAsString() : "",
                            obj.has("image") ? obj.get("image").getAsString() : "dg_" + obj.get("id").getAsString(),
                            mobs, rewards, obj.has("tiers") ? obj.get("tiers").getAsInt() : 10));
                } catch (RuntimeException ex) {
                    // Logs the raw JSON element so the bad entry can be found in the file; the
                    // loop goes on with the next one.
                    ConfigFiles.LOGGER.warn("[OneBlock] Donjon ignoré dans {} : {} ({})", FILE, e,
                            ex.getMessage());
                }
            }
        }
        // Reached for a missing or unreadable file, a non-array root, an empty array, or an array
        // where every entry failed. In each case the file is rewritten with the defaults, so a
        // file containing "[]" is replaced.
        if (loaded.isEmpty()) {
            loaded = new ArrayList<>(defaultDungeons());
            JsonArray arr = new JsonArray();
            // Writes every field, defaults included, with the keys the parser expects ("desc" for
            // the description), so the written file loads back to the same dungeons.
            for (Dungeon d : loaded) {
                JsonObject obj = new JsonObject();
                obj.addProperty("id", d.id());
                obj.addProperty("name", d.name());
                obj.addProperty("color", d.color());
                obj.addProperty("desc", d.description());
                obj.addProperty("image", d.image());
                obj.addProperty("tiers", d.tiers());
                JsonArray mobs = new JsonArray();
                for (DungeonMob m : d.mobs()) {
                    JsonObject mo = new JsonObject();
                    mo.addProperty("name", m.name());
                    mo.addProperty("image", m.image());
                    mobs.add(mo);
                }
                obj.add("mobs", mobs);
                JsonArray rewards = new JsonArray();
                d.rewards().forEach(rewards::add);
                obj.add("rewards", rewards);
                arr.add(obj);
            }
            // writeJson only logs a write failure, so the defaults are still used in memory even
            // if the file cannot be created.
            ConfigFiles.writeJson(FILE, arr);
        }
        // An unmodifiable copy, so callers of getDungeons cannot change the cached list.
        dungeons = List.copyOf(loaded);
    }

    private DungeonConfig() {
    }
}
