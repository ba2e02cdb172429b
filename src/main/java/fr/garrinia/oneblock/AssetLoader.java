package fr.garrinia.oneblock;

import fr.garrinia.oneblock.config.ConfigFiles;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Ressources du menu HTML (images, polices), converties en data: URI.
 *
 * <p>Les ressources par défaut sont listées dans le JAR
 * ({@code /assets/oneblock/html/assets.txt}, lignes {@code clé=fichier}). Un fichier déposé
 * dans le sous-dossier {@code assets} du dossier de configuration prend pour clé son nom sans
 * extension et prime sur la ressource du JAR de même clé.</p>
 */
public final class AssetLoader {

    /** Une ressource prête à l'emploi : type HTML ("image"/"font") + data: URI. */
    public record Asset(String kind, String dataUrl) {}

    private static Map<String, Asset> assetCache = Map.of();
    private static long cacheTimeMillis;

    private static String mimeType(String fileName) {
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".ttf")) return "font/ttf";
        if (lower.endsWith(".woff2")) return "font/woff2";
        // null marks an unsupported extension, and toAsset then returns null so the file is
        // skipped.
        return null;
    }

    private static Asset toAsset(String fileName, byte[] bytes) {
        String mime = mimeType(fileName);
        if (mime == null) return null;
        String kind = mime.startsWith("font") ? "font" : "image";
        return new Asset(kind, "data:" + mime + ";base64," + Base64.getEncoder().encodeToString(bytes));
    }

    private static String baseName(String fileName) {
        String name = Path.of(fileName).getFileName().toString();
        int dot = name.lastIndexOf('.');
        // Only the last extension is stripped, so "logo.v2.png" becomes "logo.v2". The dot > 0
        // test keeps a name that starts with its only dot, such as ".png", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Les ressources, relues au plus toutes les 5 secondes pour prendre en compte les fichiers déposés. */
    public static synchronized Map<String, Asset> loadAssets() {
        long now = System.currentTimeMillis();
        // An empty map is never served from the cache, so every call rebuilds it when there are no
        // assets. Otherwise a built map is reused for up to 5000 ms.
        if (!assetCache.isEmpty() && now - cacheTimeMillis < 5000) return assetCache;

        Map<String, Asset> map = new LinkedHashMap<>();
        // défauts livrés dans le JAR
        try (InputStream in = AssetLoader.class.getResourceAsStream("/assets/oneblock/html/assets.txt")) {
            if (in != null) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#") || !line.contains("=")) continue;
                    // The line is split at the first '=', so "logo = img/logo.png" gives key
                    // "logo" and file "img/logo.png".
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String file = line.substring(line.indexOf('=') + 1).trim();
                    try (InputStream res = AssetLoader.class.getResourceAsStream("/assets/oneblock/html/" + file)) {
                        // A file listed in assets.txt but absent from the JAR is skipped without a
                        // warning.
                        if (res == null) continue;
                        Asset asset = toAsset(file, res.readAllBytes());
                        if (asset != null) map.put(key, asset);
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure stops the remaining JAR entries, but the folder below is still read.
            ConfigFiles.LOGGER.warn("[OneBlock] Lecture des ressources du menu impossible : {}", e.toString());
        }
        // dossier d'assets : les fichiers déposés écrasent le défaut
        Path assetsDir = ConfigFiles.CONFIG_DIR.resolve("assets");
        if (Files.isDirectory(assetsDir)) {
            try (Stream<Path> files = Files.list(assetsDir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (!Files.isRegularFile(file)) continue;
                    Asset asset = toAsset(file.getFileName().toString(), Files.readAllBytes(file));
                    // A put on an existing key keeps its place in the LinkedHashMap, so overrides
                    // stay in assets.txt order and new keys are appended.
                    if (asset != null) map.put(baseName(file.getFileName().toString()), asset);
                }
            } catch (IOException e) {
                ConfigFiles.LOGGER.warn("[OneBlock] Lecture de {} impossible : {}", assetsDir, e.toString());
            }
        }
        assetCache = map;
        cacheTimeMillis = now;
        return map;
    }

    private AssetLoader() {}
}
