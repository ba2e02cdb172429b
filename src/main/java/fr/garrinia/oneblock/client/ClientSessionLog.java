/*
 * Keeps a per-session client log file and records how the previous session ended. startSessionLog
 * runs once: it moves last session's file aside, checks whether it holds the "FIN PROPRE" marker,
 * opens a fresh file, writes an environment header, then installs a shutdown hook and a default
 * uncaught-exception handler. log appends timestamped lines and flushes each one to disk; it does
 * nothing until startSessionLog has opened the stream. logState writes at most one status line
 * every 2 seconds and, once per JVM, a listing of the rinku-libraries folder if Rinku is still not
 * ready after 12 seconds. All state is static and shared by these methods.
 */
package fr.garrinia.oneblock.client;

import de.keksuccino.rinku.Rinku;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalTime;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Journal fichier du client :
 *  - écrit (synchronisé à chaque ligne) dans {@code logs/oneblock-client.log}, dont la session
 *    précédente est conservée dans {@code oneblock-client-previous.log} ;
 *  - trace l'état du client (écran, monde, Rinku, mémoire) et les diagnostics du dossier
 *    {@code rinku-libraries} ;
 *  - déclare des hooks d'exceptions : une exception Java non capturée y atterrit, et
 *    un hook de sortie prouve l'arrêt normal de la JVM — l'ABSENCE de « FIN PROPRE »
 *    au prochain démarrage signifie plantage natif ou processus tué de force.
 */
public final class ClientSessionLog {
    /**
     * Null until startSessionLog succeeds, and reset to null if setup fails, so log silently drops
     * every line in those cases.
     */
    private static FileOutputStream stream;
    /**
     * Set when the class is loaded; logState measures the 12-second delay before Rinku diagnostics
     * from this value.
     */
    private static final long loadMillis = System.currentTimeMillis();
    /**
     * Starts at 0, so the first logState call always passes the 2-second throttle.
     */
    private static long lastStateLogMillis;
    private static boolean started;
    /**
     * Makes logRinkuDiagnostics run at most once per JVM, even if Rinku never becomes ready.
     */
    private static boolean diagnosticsDone;
    /** Instant de référence de {@link #elapsedMillis()} ; 0 tant qu'il n'est pas défini. */
    public static long elapsedOrigin;

    /**
     * Returns "?" while elapsedOrigin is still 0; otherwise the time since that origin, e.g. "350
     * ms".
     */
    public static String elapsedMillis() {
        return elapsedOrigin == 0L ? "?" : (System.currentTimeMillis() - elapsedOrigin) + " ms";
    }

    /**
     * Logs whether the rinku-libraries folder exists, how many entries it holds to depth 3, and
     * its five most recently modified regular files with their size in whole KiB (integer
     * division, so a 1500-byte file shows 1 Ko). Any I/O or runtime error becomes a single log
     * line instead of propagating.
     */
    private static void logRinkuDiagnostics() {
        try {
            var dir = FMLPaths.GAMEDIR.get().resolve("rinku-libraries");
            log("diagnostic Rinku : dossier " + dir + " existe=" + Files.exists(dir));
            if (Files.exists(dir)) {
                try (var s = Files.walk(dir, 3)) {
                    log("diagnostic Rinku : " + s.count() + " entrées, derniers fichiers : ");
                }
                // A second walk is needed because the first stream was consumed by count(); the
                // count also includes the folder itself.
                try (var s = Files.walk(dir, 3)) {
                    s.filter(Files::isRegularFile)
                            .sorted((a, b) -> Long.compare(b.toFile().lastModified(), a.toFile().lastModified()))
                            .limit(5)
                            .forEach(p -> log("    " + p.getFileName() + " (" + (p.toFile().length() / 1024)
                                    + " Ko, modifié " + Instant.ofEpochMilli(p.toFile().lastModified()) + ")"));
                }
            }
            log("diagnostic Rinku : jcef.path=" + System.getProperty("jcef.path"));
        } catch (IOException | RuntimeException e) {
            log("diagnostic Rinku impossible : " + e);
        }
    }

    public static synchronized void startSessionLog() {
        // Guarded by the started flag under the class lock, so repeated calls do nothing; started
        // stays true even if setup fails, so there is no retry.
        if (started) return;
        started = true;
        try {
            Path logsDir = FMLPaths.GAMEDIR.get().resolve("logs");
            Files.createDirectories(logsDir);
            Path current = logsDir.resolve("oneblock-client.log");
            Path previous = logsDir.resolve("oneblock-client-previous.log");
            boolean unclean = false;
            String lastLine = "";
            if (Files.exists(current)) {
                List<String> lines = new String(Files.readAllBytes(current), StandardCharsets.UTF_8).lines().toList();
                // A previous file counts as unclean only when it has at least one line and none
                // contains "FIN PROPRE"; an empty file is treated as clean.
                unclean = !lines.isEmpty() && lines.stream().noneMatch(l -> l.contains("FIN PROPRE"));
                if (!lines.isEmpty()) lastLine = lines.get(lines.size() - 1);
                // The old log replaces any earlier previous file, so only one past session is
                // kept.
                Files.move(current, previous, StandardCopyOption.REPLACE_EXISTING);
            }
            // Opened without append; after the move the path is free, so each session starts an
            // empty file.
            stream = new FileOutputStream(current.toFile(), false);

            log("=== OneBlock client : démarrage ===");
            log("Java " + System.getProperty("java.version") + " · " + System.getProperty("os.name")
                    + " " + System.getProperty("os.version") + " · pid " + ProcessHandle.current().pid()
                    + " · mémoire max " + Runtime.getRuntime().maxMemory() / 1048576 + " Mo");
            try {
                var file = ModList.get().getModFileById("oneblock").getFile();
                Path jar = file.getFilePath();
                log("version du mod : jar " + jar.getFileName() + " modifié "
                        + Instant.ofEpochMilli(jar.toFile().lastModified()));
            } catch (RuntimeException | Error e) {
                log("version du mod : inconnue (" + e + ")");
            }
            log("dossier du jeu : " + FMLPaths.GAMEDIR.get().toAbsolutePath());
            if (unclean) {
                log("!!! La session précédente ne s'est PAS terminée proprement (plantage natif ou processus tué). Dernière ligne : " + lastLine);
                // Runs only after an unclean session, to add details of any native JVM crash
                // report found near the game folder.
                logCrashReports();
            } else {
                log("Session précédente terminée proprement (ou première session).");
            }

            // The shutdown hook writes the "FIN PROPRE" marker looked for above at the next start.
            // It runs on a normal JVM exit but not on a native crash or a forced kill.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> log("FIN PROPRE : arrêt normal de la JVM"), "oneblock-log"));
            // The existing default handler is captured before it is replaced, so it still runs
            // after this one has logged the error.
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                log("EXCEPTION NON CAPTURÉE dans le thread " + thread.getName() + " : " + error);
                for (StackTraceElement element : error.getStackTrace()) {
                    log("    at " + element);
                    // Stops once the frame at index min(14, length - 1) has been written: a
                    // 40-frame trace gives 15 "at" lines, a 5-frame trace gives all 5.
                    if (element == error.getStackTrace()[Math.min(14, error.getStackTrace().length - 1)]) break;
                }
                if (previousHandler != null) previousHandler.uncaughtException(thread, error);
            });
        } catch (IOException | RuntimeException e) {
            // Any failure while opening or writing the header turns logging off for the whole
            // session.
            stream = null;
        }
    }

    /** Les rapports de plantage (hs_err_pid*.log) trahissent un crash NATIF de la JVM. */
    private static void logCrashReports() {
        try {
            // Looks in both the game folder and its parent; getParent can return null for a root
            // path, which the next line skips.
            for (Path dir : new Path[]{FMLPaths.GAMEDIR.get(),
                    FMLPaths.GAMEDIR.get().getParent()}) {
                if (dir == null) continue;
                try (var s = Files.list(dir)) {
                    // Every matching hs_err_pid file is reported, including older ones that are
                    // still present.
                    for (Path crash : s.filter(p -> p.getFileName().toString().startsWith("hs_err_pid")).toList()) {
                        log("Fichier de plantage trouvé : " + crash);
                        for (String line : new String(Files.readAllBytes(crash), StandardCharsets.UTF_8).lines().toList()) {
                            if (line.startsWith("# ") || line.startsWith("Problematic") || line.startsWith("Current thread")
                                    || line.startsWith("C  [") || line.startsWith("V  [") || line.startsWith("j  ")) {
                                log("    " + line);
                            }
                            // Only the header part of the report is scanned; reading stops at the
                            // register dump.
                            if (line.startsWith("Registers:")) break;
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Each line gets a second-precision time prefix, and the file descriptor is synced after each
     * write, so lines written just before a native crash or a forced kill are already on disk.
     */
    public static synchronized void log(String line) {
        if (stream == null) return;
        try {
            stream.write((LocalTime.now().withNano(0) + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
            stream.getFD().sync();
        } catch (IOException ignored) {
        }
    }

    static void logState(String screen, boolean world, boolean rinku) {
        long now = System.currentTimeMillis();
        // Throttles to one state line per 2000 ms: calls at t=0, 1500 and 2100 ms log only the
        // first and the third.
        if (now - lastStateLogMillis < 2000) return;
        lastStateLogMillis = now;
        // Diagnostics are written only while Rinku is not ready and more than 12 s after class
        // load, and only once.
        if (!rinku && !diagnosticsDone && now - loadMillis > 12000) {
            diagnosticsDone = true;
            logRinkuDiagnostics();
        }
        // Counts only the direct child processes of the game process.
        long children = ProcessHandle.current().children().count();
        Runtime rt = Runtime.getRuntime();
        log("état : écran=" + screen + " monde=" + world + " rinku=" + rinku
                + (rinku ? "" : " (autorisé=" + Rinku.isInitializationAllowed() + ")")
                + " processus-enfants=" + children
                + " mémoire=" + (rt.totalMemory() - rt.freeMemory()) / 1048576 + "/"
                + rt.maxMemory() / 1048576 + " Mo");
    }

    private ClientSessionLog() {
    }
}
