package fr.garrinia.oneblock.client;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Ajuste {@code config/rinku/rinku.properties} pour OneBlock et ne réécrit le fichier
 * que si quelque chose a changé :
 * - cef-enable-widevine-cdm=false
 * - cef-disable-web-security=false (sécurité web active)
 * - use-cache=false
 * - browser-preload-enabled=true, uniquement s'il était explicitement désactivé.
 */
final class RinkuSettings {
    private static final Logger LOG = LogUtils.getLogger();

    static void adjustRinkuSettings() {
        try {
            Path path = FMLPaths.CONFIGDIR.get()
                    .resolve("rinku").resolve("rinku.properties");
            var props = new Properties();
            // If the file is missing, props starts empty. The three forced keys are then added and
            // the file is created.
            if (Files.exists(path))
                try (InputStream in = Files.newInputStream(path)) { props.load(in); }
            // The non-short-circuit | makes every ensureProperty call run. With || the keys after
            // the first change would be skipped.
            boolean changed = false
                    | ensureProperty(props, "cef-enable-widevine-cdm", "false", false)
                    | ensureProperty(props, "cef-disable-web-security", "false", false)
                    | ensureProperty(props, "use-cache", "false", false)
                    | ensureProperty(props, "browser-preload-enabled", "true", true);
            if (changed) {
                Files.createDirectories(path.getParent());
                // Properties.store rewrites the whole file, so comments and key order from the old
                // file are not kept.
                try (OutputStream out = Files.newOutputStream(path)) {
                    props.store(out, "Réglages Rinku ajustés par OneBlock (menu seul : sans Widevine, sécurité web active)");
                }
                LOG.info("[OneBlock] Réglages Rinku ajustés ({})", path);
            }
        } catch (IOException | RuntimeException e) {
            LOG.warn("[OneBlock] Impossible d'ajuster les réglages Rinku : {}", e.toString());
        }
    }

    /**
     * Impose {@code value} pour {@code key}. Avec {@code falseMeansOff}, la valeur n'est
     * imposée que si la clé vaut explicitement "false".
     */
    private static boolean ensureProperty(Properties props, String key,
                                          String value, boolean falseMeansOff) {
        var current = props.getProperty(key);
        // With falseMeansOff, an absent key is left absent. Otherwise any value that differs,
        // ignoring case, is replaced.
        boolean replace = falseMeansOff
                ? "false".equalsIgnoreCase(current)
                : !value.equalsIgnoreCase(current);
        if (replace) props.setProperty(key, value);
        return replace;
    }

    private RinkuSettings() {
    }
}
