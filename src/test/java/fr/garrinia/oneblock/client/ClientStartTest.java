/*
 * Starts a client Game whose setup hook first writes a previous session log with no clean-end
 * marker, browser settings holding player keys, and a JVM crash report. The first test checks what
 * the client start made of each of these files. Later tests check the title screen layout and
 * auto-connect, the browser profile folder, and rerun RinkuSettings.adjustRinkuSettings on
 * hand-written settings files. All tests share the one started client and the same files on disk.
 */
package fr.garrinia.oneblock.client;

import static org.junit.jupiter.api.Assertions.*;

import de.keksuccino.rinku.Rinku;
import fr.garrinia.oneblock.Game;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Client start, title screen, Chromium profile; then the rules of RinkuSettings.ensureProperty. */
class ClientStartTest {
    /**
     * Relative paths resolve against the working directory, which also holds the browser profile
     * folder checked below.
     */
    static final Path LOG = Path.of("logs", "oneblock-client.log"), RINKU = Path.of("config", "rinku", "rinku.properties"),
            CRASH = Path.of("hs_err_pid4242.log");
    /**
     * Its last line is a state line, not a clean-end marker, so the start must report the session
     * as unclean and quote this line.
     */
    static final String PREVIOUS = "10:00:00 === OneBlock client : démarrage ===\n10:05:00 état : écran=TitleScreen monde=false\n";
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game(() -> {
            write(LOG, PREVIOUS);
            write(RINKU, "# réglages du joueur\nuse-cache=true\nother=1\n");
            // Only the lines between the header and "Registers:" are expected in the log,
            // indented; the comment line after the registers must not appear.
            write(CRASH, "# A fatal error has been detected\nCurrent thread (0x1): JavaThread\nC  [libcef.so+0x1f]\nRegisters:\n# after the registers\n");
        });
    }

    @AfterAll
    static void removeCrashReport() throws IOException { Files.deleteIfExists(CRASH); }

    static void write(Path file, String text) {
        try {
            // A bare file name such as the crash report has no parent, so directories are created
            // only when one exists.
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<Object, Object> rinku() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(RINKU)) { p.load(in); }
        // Copied into a HashMap so the comparison with Map.of rests on entries alone.
        return new HashMap<>(p);
    }

    @Test
    void clientStartReportsTheUncleanSessionAdjustsRinkuAndRegistersKeyAndLayers() throws IOException {
        // The previous log is kept byte for byte under a separate name before the new session
        // writes its own.
        assertEquals(PREVIOUS, Files.readString(Path.of("logs", "oneblock-client-previous.log")));
        String log = Files.readString(LOG);
        assertTrue(log.contains("La session précédente ne s'est PAS terminée proprement")
                && log.contains("Dernière ligne : 10:05:00 état : écran=TitleScreen monde=false"), log);
        assertTrue(log.contains("Fichier de plantage trouvé") && log.contains("    Current thread (0x1)")
                && log.contains("    C  [libcef.so+0x1f]") && !log.contains("after the registers"), log);

        // use-cache is turned from true to false, the two missing browser keys are added as false,
        // and the unrelated key is kept.
        assertEquals(Map.of("use-cache", "false", "other", "1", "cef-enable-widevine-cdm", "false",
                "cef-disable-web-security", "false"), rinku());

        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        OneBlockClient.onKeys(keys);
        assertEquals(List.of(new KeyMapping.Category(Identifier.fromNamespaceAndPath("oneblock", "main"))), keys.categories());
        // The first mapping registered is the menu key, bound to O.
        assertEquals(GLFW.GLFW_KEY_O, keys.mappings().get(0).getKeyCode());

        String out = game.run("render");
        for (String layer : List.of("oneblock:hud", "oneblock:chat_tabs", "oneblock:team"))
            assertTrue(out.contains("[rendu] " + layer + " :"), out);
    }

    static String key(GuiEventListener w) {
        return ((TranslatableContents) ((AbstractWidget) w).getMessage().getContents()).getKey();
    }

    @Test
    void titleScreenDropsSoloAndRealmsLaysOutTheRestAndAutoConnectsToThisMachine() throws IOException {
        // Leaves enough ticks for the title screen to be shown and its buttons laid out.
        game.run("tick 100");
        assertInstanceOf(TitleScreen.class, Minecraft.getInstance().gui.screen());
        Map<String, List<Integer>> at = new HashMap<>();
        for (GuiEventListener w : Minecraft.getInstance().gui.screen().children()) {
            AbstractWidget b = (AbstractWidget) w;
            at.put(key(w), List.of(b.getX(), b.getY(), b.getWidth()));
        }
        // On a 427x240 screen: Multiplayer moves up into Solo's place, Options and Quit share the
        // row under it, the two 20x20 icons are centred under that row.
        assertEquals(Map.of("menu.multiplayer", List.of(113, 108, 200), "menu.options", List.of(113, 132, 98),
                "menu.quit", List.of(215, 132, 98), "narrator.button.language", List.of(191, 156, 20),
                "narrator.button.accessibility", List.of(215, 156, 20)), at);
        // Realms notifications are switched off along with the Realms button.
        assertFalse(Minecraft.getInstance().options.realmsNotifications().get());
        // The auto-connect targets this machine on the default port, and that address is saved to
        // the client config file.
        assertEquals("Ce poste @ 127.0.0.1:25565", ConnectScreen.lastAttempt);
        assertTrue(Files.readString(Path.of("config", "oneblock-client.json")).contains("\"127.0.0.1:25565\""));
    }

    @Test
    void chromiumGetsItsOwnProfileFolderInTheGameFolder() throws IOException {
        Path profile = Path.of("rinku-profile").toAbsolutePath();
        assertEquals(profile.toString(), Rinku.settings().root_cache_path);
        assertTrue(Files.isDirectory(profile));
        assertTrue(Files.readString(LOG).contains("Chromium : profil propre à cette instance : " + profile));
    }

    @Test
    void rinkuSettingsForceOnlyWhatDiffersAndRewriteOnlyWhenChanged() throws IOException {
        // No file: the three forced keys, and preload stays unset (only an explicit false is overridden).
        Files.delete(RINKU);
        // Called directly, outside the client start, on the file state each block sets up.
        RinkuSettings.adjustRinkuSettings();
        assertEquals(Map.of("cef-enable-widevine-cdm", "false", "cef-disable-web-security", "false", "use-cache", "false"), rinku());

        // Values right but for case, preload anything but "false": the file is left byte for byte.
        String right = "# commentaire gardé\nuse-cache=FALSE\ncef-disable-web-security=False\ncef-enable-widevine-cdm=false\nbrowser-preload-enabled=off\n";
        write(RINKU, right);
        RinkuSettings.adjustRinkuSettings();
        assertEquals(right, Files.readString(RINKU));

        // Preload explicitly off, in any case: turned on, the rest kept.
        write(RINKU, right.replace("=off", "=FALSE"));
        RinkuSettings.adjustRinkuSettings();
        assertEquals(Map.of("use-cache", "FALSE", "cef-disable-web-security", "False", "cef-enable-widevine-cdm", "false",
                "browser-preload-enabled", "true"), rinku());
    }
}
