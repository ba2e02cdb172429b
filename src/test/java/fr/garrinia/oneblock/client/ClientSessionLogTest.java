package fr.garrinia.oneblock.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/**
 * Unclean-session detection of the client log, beyond the unclean start of ClientStartTest: each
 * case is a new launch (the once-per-JVM guard is lifted) over a previous log written first.
 */
class ClientSessionLogTest {
    static final Path LOG = Path.of("logs", "oneblock-client.log");

    static String launchAfter(byte[] previous) throws Exception {
        Files.createDirectories(LOG.getParent());
        Files.write(LOG, previous);
        Field started = ClientSessionLog.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(null, false);
        ClientSessionLog.startSessionLog();
        return new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8);
    }

    @Test
    void cleanEndMarkerCountsOnAnyLineNotOnlyTheLast() throws Exception {
        String log = launchAfter(("10:00:00 === OneBlock client : démarrage ===\n10:09:00 FIN PROPRE : arrêt normal de la JVM\n"
                + "10:09:01 ligne écrite par un autre hook d'arrêt\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(log.contains("Session précédente terminée proprement") && !log.contains("PAS terminée"), log);
    }
}
