package fr.garrinia.oneblock.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Utilitaires partagés par les fichiers de configuration éditables.
 *
 * Tous les fichiers vivent dans {@code config/oneblock/}. Une configuration absente ou invalide :
 * les lecteurs ({@link #readJson}) renvoient {@code null} et chaque config retombe alors
 * sur ses valeurs codées en dur.
 */
public final class ConfigFiles {

    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing and no HTML escaping keep the written files readable and hand-editable, with
     * characters such as '=' or '<' left as they are.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * This is a relative path, so it resolves against the process working directory.
     */
    public static final Path CONFIG_DIR = Path.of("config", "oneblock");

    /** Chemin d'un fichier de configuration (le dossier est créé à l'écriture). */
    public static Path resolvePath(String file) {
        return CONFIG_DIR.resolve(file);
    }

    /** Lit un fichier JSON, ou {@code null} s'il est absent ou illisible (erreur journalisée). */
    public static JsonElement readJson(String file) {
        Path path = resolvePath(file);
        if (!Files.exists(path)) return null;
        try {
            return JsonParser.parseString(Files.readString(path));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[OneBlock] Impossible de lire {} : {} (valeurs par défaut utilisées)", path, e.toString());
            return null;
        }
    }

    /** Écrit un fichier JSON lisible, en créant le dossier si besoin. */
    public static void writeJson(String file, JsonElement content) {
        Path path = resolvePath(file);
        try {
            Files.createDirectories(CONFIG_DIR);
            Files.writeString(path, GSON.toJson(content));
        } catch (IOException e) {
            // A failed write is only logged. Callers carry on with their in-memory values.
            LOGGER.error("[OneBlock] Impossible d'écrire {}", path, e);
        }
    }

    private ConfigFiles() {
    }
}
