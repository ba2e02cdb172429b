/*
 * Holds the whole persisted world state as public fields that Gson turns into one pretty-printed
 * JSON file and back. load parses the file or falls back to a fresh instance. save writes a
 * sibling temporary file and then moves it over the target. The nested classes are plain data
 * records kept inside the maps and lists, and partyOf scans the parties for a member. Callers read
 * and change the fields directly.
 */
package fr.garrinia.oneblock.b;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Sauvegarde du monde, en JSON via Gson. */
public class WorldData {
    /**
     * One shared instance serves both load and save, and pretty printing keeps the saved file
     * readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public Set<UUID> hubOnLogin = new LinkedHashSet<>();
    /** Prochain index d'île à attribuer. */
    public int nextIndex = 1;
    /**
     * Gson writes UUID map keys in their string form and parses them back into UUIDs on load.
     */
    public Map<UUID, Island> islands = new HashMap<>();
    public Map<UUID, Party> parties = new HashMap<>();
    /** Nom connu de chaque joueur. */
    public Map<UUID, String> names = new HashMap<>();
    /** Joueurs déjà venus sur le serveur. */
    public Set<UUID> seen = new HashSet<>();
    /** Points de téléportation par nom. */
    public Map<String, double[]> warps = new HashMap<>();
    /** Soldes économiques. */
    public Map<UUID, Long> coins = new HashMap<>();
    /** Gemmes par joueur. */
    public Map<UUID, Long> gems = new HashMap<>();
    /** Récompenses déjà récupérées. */
    public Map<UUID, Set<String>> claims = new HashMap<>();
    /** Difficulté choisie pour chaque donjon. */
    public Map<UUID, Map<String, Integer>> dungeonTier = new HashMap<>();
    /** Statistiques par donjon. */
    public Map<UUID, Map<String, DungeonStats>> dungeonStats = new HashMap<>();
    /** Messages privés. */
    public List<DirectMessage> dms = new ArrayList<>();
    /** Progression XP, quêtes, statistiques et succès. */
    public Map<UUID, PlayerProgress> prog = new HashMap<>();
    /** Amis de chaque joueur. */
    public Map<UUID, Set<UUID>> friends = new HashMap<>();

    public static class Party {
        /**
         * A random id is drawn when the object is built, and on load Gson overwrites it with the
         * stored id.
         */
        public UUID id = UUID.randomUUID();
        public UUID leader;
        public String name;
        public UUID islandOwner;
        /**
         * partyOf looks players up in this set.
         */
        public Set<UUID> members = new LinkedHashSet<>();
    }

    public static class Island {
        public UUID owner;
        /** Rang d'attribution de l'île. */
        public int index;
        /** Blocs cassés. */
        public long broken;
        public Set<UUID> trusted = new LinkedHashSet<>();
        public Map<String, Long> hotel = new HashMap<>();
    }

    /** Message privé. */
    public static class DirectMessage {
        public UUID from, to;
        public String text;
        public long at;
        public boolean read;
    }

    /**
     * A player loaded from JSON that has no tokens field keeps the initial value of 1 rather than
     * 0.
     */
    public static class PlayerProgress { public long xp; public int tokens = 1; public int streak; public String lastDay=""; public long playSec; public Map<String, Long> stats = new HashMap<>(); public String qDay = ""; public List<DailyTask> daily = new ArrayList<>(); public boolean allBonus; public int salt; public long hotelWin; public long hotelCount; public Map<String, Achievement> ach = new LinkedHashMap<>(); }
    /** Statistiques cumulées par joueur et par donjon. */
    public static class DungeonStats { public int runs; public int rankSum; public int best; public Map<String, Double> sums = new HashMap<>(); }
    public static class Achievement { public long at; public long playSec; }
    public static class DailyTask { public String id; public long p; public boolean done; }

    /**
     * Returns a new empty instance when the file does not exist or holds only JSON null. Read and
     * parse errors are rethrown as IllegalStateException, so a corrupt file is never swapped for
     * empty data here.
     */
    public static WorldData load(Path f) {
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f)) {
                // Gson builds the object through its no-argument constructor, so any field missing
                // from the file keeps its initializer, for example nextIndex stays 1.
                WorldData data = GSON.fromJson(r, WorldData.class);
                if (data != null) return data;
            } catch (IOException | RuntimeException ex) {
                throw new IllegalStateException("Impossible de lire " + f, ex);
            }
        }
        return new WorldData();
    }

    /**
     * The data goes to name.tmp beside the target, for example world.json.tmp, and is then moved
     * over the target with REPLACE_EXISTING. An interrupted write therefore leaves the previous
     * file in place. IO errors become IllegalStateException.
     */
    public void save(Path f) {
        try {
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            // The writer must be closed at the end of this block before the move, so that all
            // buffered output is in the file.
            try (Writer w = Files.newBufferedWriter(tmp)) {
                GSON.toJson(this, w);
            }
            Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Impossible d'écrire " + f, e);
        }
    }

    /**
     * This is a linear scan over all parties that returns the first one listing the player, or
     * null. If a player is listed in two parties, the result depends on HashMap iteration order.
     */
    public Party partyOf(UUID player) {
        for (Party p : parties.values()) if (p.members.contains(player)) return p;
        return null;
    }
}
