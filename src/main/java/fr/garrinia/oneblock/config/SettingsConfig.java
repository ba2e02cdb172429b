/*
 * Holds server settings in public static fields that start with built-in defaults and stay that
 * way until load runs. load replaces each field from settings.json and keeps the field's current
 * value when the key is missing or unreadable. It then always rewrites the file from the fields.
 * Because the fallback is the current value, a second load of a partial file keeps values from the
 * first load rather than the built-in defaults.
 */
package fr.garrinia.oneblock.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Réglages éditables via settings.json : identité du serveur, chance de mob,
 * dotation de départ, heure fixe et météo.
 */
public final class SettingsConfig {

    private static final String SETTINGS_FILE = "settings.json";

    // Valeurs par défaut codées en dur : base de chaque fichier créé et filet de sécurité.
    public static String networkName = "DEMO SERVER";
    public static String subtitle = "Survie OneBlock  ·  Saison 1";
    public static String domain = "mc.demo-server.example";
    public static int season = 1;
    public static int mobChance = 14;
    public static long startCoins = 500;
    public static long startGems = 0;
    public static int fixedTime = 500;
    public static boolean clearWeather = true;

    /** Relit settings.json. Absent/invalide → valeurs par défaut + écriture du fichier. */
    public static void load() {
        JsonElement root = ConfigFiles.readJson(SETTINGS_FILE);
        // A missing file or a non-object root becomes an empty object, so every field keeps its
        // current value and the file is then written in full.
        JsonObject obj = root != null && root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        networkName = readString(obj, "networkName", networkName);
        subtitle = readString(obj, "subtitle", subtitle);
        domain = readString(obj, "domain", domain);
        season = (int) readLong(obj, "season", season);
        // Clamped to at least 1: a configured 0 or -5 becomes 1.
        mobChance = (int) Math.max(1, readLong(obj, "mobChance", mobChance));
        startCoins = readLong(obj, "startCoins", startCoins);
        startGems = readLong(obj, "startGems", startGems);
        fixedTime = (int) readLong(obj, "fixedTime", fixedTime);
        // An absent key resets the value to true, whatever the field held before.
        clearWeather = !obj.has("clearWeather") || obj.get("clearWeather").getAsBoolean();
        // Réécriture complète : normalise le format et ajoute les clés manquantes.
        save();
    }

    private static void save() {
        JsonObject obj = new JsonObject();
        obj.addProperty("networkName", networkName);
        obj.addProperty("subtitle", subtitle);
        obj.addProperty("domain", domain);
        obj.addProperty("season", season);
        obj.addProperty("mobChance", mobChance);
        obj.addProperty("startCoins", startCoins);
        obj.addProperty("startGems", startGems);
        obj.addProperty("fixedTime", fixedTime);
        obj.addProperty("clearWeather", clearWeather);
        ConfigFiles.writeJson(SETTINGS_FILE, obj);
    }

    private static String readString(JsonObject obj, String key, String fallback) {
        // An object or array value falls back; a number value is returned as its text form.
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsString() : fallback;
    }

    /**
     * A value that getAsLong rejects, such as "abc" or an object, falls back instead of aborting
     * the load.
     */
    private static long readLong(JsonObject obj, String key, long fallback) {
        try {
            return obj.has(key) ? obj.get(key).getAsLong() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private SettingsConfig() {
    }
}
