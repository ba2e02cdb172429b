/*
 * Keeps the events defined in events.json in an insertion-ordered map keyed by event id. getEvents
 * loads the map on first use, and load parses each top-level property through parseEvent, dropping
 * any that throw. If none survive, load installs a disabled default Advent calendar and saves it.
 * save serializes every field of every cached event with the keys parseEvent reads, so the saved
 * map loads back the same. Event fields are public and mutable, and save writes whatever the
 * shared objects hold when it is called.
 */
package fr.garrinia.oneblock.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Événements automatiques éditables via events.json.
 * Type "calendar" = un calendrier à jours (ex. l'Avent).
 */
public final class EventConfig {

    /**
     * Resolved by ConfigFiles under its config directory; load reads it and save overwrites it.
     */
    private static final String FILE = "events.json";

    /** Un lot du calendrier : coins, gemmes et objets en récompense d'un jour. */
    public record EventReward(long coins, long gems, List<EventItem> items) {

        /** Résumé court du lot pour le calendrier : « 50 coins · 6× golden apple ». */
        public String describe() {
            // Zero amounts are left out, so a reward with no coins, no gems and no items describes
            // as an empty string.
            List<String> parts = new java.util.ArrayList<>();
            if (coins > 0) parts.add(coins + " coins");
            if (gems > 0) parts.add(gems + " gemmes");
            for (EventItem item : items) {
                // Keeps only the part after the first colon and turns underscores into spaces:
                // count 6 of "minecraft:golden_apple" gives "6× golden apple". An id without a
                // colon is used as is.
                String id = item.itemId().contains(":")
                        ? item.itemId().substring(item.itemId().indexOf(':') + 1)
                        : item.itemId();
                parts.add(item.count() + "× " + id.replace('_', ' '));
            }
            return String.join(" · ", parts);
        }
    }

    /**
     * When parsed, count defaults to 1 if absent.
     */
    public record EventItem(String itemId, int count) {
    }

    /** Un événement : identifiant, type, période, lots. */
    public static final class Event {
        public String id;
        public String type;
        public String name;
        public String theme;
        /** Off par défaut : un événement doit être activé exprès. */
        public boolean enabled;
        /** Mois (1-12) où le calendrier vit. */
        public int month = 12;
        /** Simulation : si > 0, le jour courant est forcé (test hors période). */
        public int testDay = 0;
        /** Dernier jour du calendrier. */
        public int maxDay = 24;
        /** false = un jour manqué est perdu. */
        public boolean allowMissed = false;
        /**
         * Day number to reward, in file order. A day with no entry simply has no reward. Keys come
         * from Integer.parseInt on the JSON keys.
         */
        public Map<Integer, EventReward> rewards = new LinkedHashMap<>();

        /** Jour courant, ou 0 hors du mois configuré. */
        public int currentDay() {
            // A test day skips the month check and is capped at maxDay: testDay 30 with maxDay 24
            // gives 24.
            if (testDay > 0) return Math.min(testDay, maxDay);
            java.time.LocalDate today = java.time.LocalDate.now();
            // Uses the system-default date. From maxDay to the end of the month it keeps returning
            // maxDay, so with maxDay 24, December 28 gives 24, and November gives 0.
            return today.getMonthValue() == month ? Math.min(today.getDayOfMonth(), maxDay) : 0;
        }
    }

    /**
     * An empty map means not loaded; load always leaves at least the default event.
     */
    private static Map<String, Event> events = new LinkedHashMap<>();

    /** Les événements connus de ce fichier (id → définition). */
    public static synchronized Map<String, Event> getEvents() {
        // The returned map is the live cache, not a copy.
        if (events.isEmpty()) load();
        return events;
    }

    /**
     * Returns null for an unknown id.
     */
    public static synchronized Event getEvent(String id) {
        return getEvents().get(id);
    }

    /** Événements activés dans le fichier. */
    public static List<Event> getEnabledEvents() {
        // Builds a new list on each call, but it holds the same Event objects as the cache, and
        // the events come back in map order.
        List<Event> enabled = new java.util.ArrayList<>();
        for (Event e : getEvents().values()) {
            if (e.enabled) enabled.add(e);
        }
        return enabled;
    }

    /** Événement par défaut : l'Avent — 24 jours, du 1er au 24 décembre. */
    private static Event createDefaultEvent() {
        // Disabled, so the calendar only runs once the file sets "enabled" to true.
        Event advent = new Event();
        advent.id = "advent";
        advent.type = "calendar";
        advent.name = "Calendrier de l'Avent";
        advent.theme = "noel";
        advent.enabled = false;
        // 24 jours : coins de base, objets rotatifs, un jour bonus tous les 6, le réveillon 24.
        String[] foods = {
                "minecraft:cooked_beef", "minecraft:golden_apple", "minecraft:diamond",
                "minecraft:emerald", "minecraft:experience_bottle", "minecraft:iron_ingot",
                "minecraft:cake", "minecraft:golden_carrot"
        };
        // The item rotates through the eight entries: day 1 gives 2 cooked beef and 60 coins, day
        // 6 gives 3 iron ingots, 110 coins and 5 gems, day 8 gives 3 golden carrots, and day 9
        // wraps back to cooked beef.
        for (int day = 1; day <= 24; day++) {
            List<EventItem> items = new java.util.ArrayList<>();
            // Days divisible by 8 get 3 items; every other day gets 1 + day % 4, which is between
            // 1 and 4.
            items.add(new EventItem(foods[(day - 1) % foods.length], day % 8 == 0 ? 3 : 1 + (day % 4)));
            // Coins are 50 + 10 × day, and gems are 5 only on days 6, 12, 18 and 24.
            advent.rewards.put(day, new EventReward(50 + day * 10L, day % 6 == 0 ? 5 : 0, items));
        }
        // Replaces the day-24 reward computed in the loop. Putting a value on an existing key
        // keeps the key's place, so day 24 stays last.
        advent.rewards.put(24, new EventReward(2000, 50,
                List.of(new EventItem("minecraft:diamond", 8), new EventItem("minecraft:netherite_ingot", 1))));
        return advent;
    }

    /** Relit events.json. Absent/invalide → calendrier par défaut + écriture du fichier. */
    public static synchronized void load() {
        Map<String, Event> loaded = new LinkedHashMap<>();
        JsonElement root = ConfigFiles.readJson(FILE);
        // A non-object root is treated like a missing file and ends in the default event being
        // saved over it.
        if (root != null && root.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                // Chaque événement est isolé : un calendrier invalide est ignoré, les autres se chargent.
                try {
                    // The JSON property name becomes both the map key and the event's id.
                    loaded.put(entry.getKey(), parseEvent(entry.getKey(), entry.getValue().getAsJsonObject()));
                } catch (RuntimeException ex) {
                    ConfigFiles.LOGGER.warn("[OneBlock] Événement ignoré dans {} : {} ({})", FILE, entry.getKey(),
                            ex.getMessage());
                }
            }
        }
        // Covers a missing, unreadable or empty file and a file where every event failed. The
        // field is assigned before save because save serializes the static field, not the local
        // map.
        if (loaded.isEmpty()) {
            loaded.put("advent", createDefaultEvent());
            events = loaded;
            save();
        }
        events = loaded;
    }

    /**
     * Fills absent keys with the Event field defaults: type "calendar", name equal to the id,
     * theme "", disabled, month 12, testDay 0, maxDay 24, and missed days lost. A value of the
     * wrong type throws and drops the whole event. Values are not range-checked: month 13 makes
     * currentDay return 0 unless testDay is set.
     */
    private static Event parseEvent(String id, JsonObject obj) {
        Event event = new Event();
        event.id = id;
        event.type = obj.has("type") ? obj.get("type").getAsString() : "calendar";
        event.name = obj.has("name") ? obj.get("name").getAsString() : id;
        event.theme = obj.has("theme") ? obj.get("theme").getAsString() : "";
        event.enabled = obj.has("enabled") && obj.get("enabled").getAsBoolean();
        if (obj.has("month")) event.month = obj.get("month").getAsInt();
        if (obj.has("testDay")) event.testDay = obj.get("testDay").getAsInt();
        if (obj.has("maxDay")) event.maxDay = obj.get("maxDay").getAsInt();
        if (obj.has("allowMissed")) event.allowMissed = obj.get("allowMissed").getAsBoolean();
        if (obj.has("rewards")) {
            // Reward keys must be integer strings: "5" works, while a key that cannot be parsed
            // throws and drops the whole event, not just that day.
            for (Map.Entry<String, JsonElement> day : obj.getAsJsonObject("rewards").entrySet()) {
                JsonObject rew = day.getValue().getAsJsonObject();
                List<EventItem> items = new java.util.ArrayList<>();
                if (rew.has("items")) {
                    for (JsonElement it : rew.getAsJsonArray("items")) {
                        JsonObject io = it.getAsJsonObject();
                        // Each item needs an "id"; count falls back to 1.
                        items.add(new EventItem(io.get("id").getAsString(),
                                io.has("count") ? io.get("count").getAsInt() : 1));
                    }
                }
                event.rewards.put(Integer.parseInt(day.getKey()),
                        new EventReward(rew.has("coins") ? rew.get("coins").getAsLong() : 0,
                                rew.has("gems") ? rew.get("gems").getAsLong() : 0, items));
            }
        }
        return event;
    }

    /** Réécrit events.json. */
    public static synchronized void save() {
        // Writes every field, including default values and empty item arrays, so the saved file
        // lists every key the parser reads.
        JsonObject root = new JsonObject();
        for (Event event : events.values()) {
            JsonObject node = new JsonObject();
            node.addProperty("type", event.type);
            node.addProperty("name", event.name);
            node.addProperty("enabled", event.enabled);
            node.addProperty("theme", event.theme);
            node.addProperty("month", event.month);
            node.addProperty("testDay", event.testDay);
            node.addProperty("maxDay", event.maxDay);
            node.addProperty("allowMissed", event.allowMissed);
            JsonObject rewards = new JsonObject();
            for (Map.Entry<Integer, EventReward> day : event.rewards.entrySet()) {
                JsonObject rew = new JsonObject();
                rew.addProperty("coins", day.getValue().coins());
                rew.addProperty("gems", day.getValue().gems());
                JsonArray items = new JsonArray();
                for (EventItem item : day.getValue().items()) {
                    JsonObject io = new JsonObject();
                    io.addProperty("id", item.itemId());
                    io.addProperty("count", item.count());
                    items.add(io);
                }
                rew.add("items", items);
                // The day key is written as a decimal string, which Integer.parseInt reads back
                // when the file is loaded again.
                rewards.add(String.valueOf(day.getKey()), rew);
            }
            node.add("rewards", rewards);
            root.add(event.id, node);
        }
        // A write failure is only logged; the in-memory events keep their values.
        ConfigFiles.writeJson(FILE, root);
    }

    private EventConfig() {
    }
}
