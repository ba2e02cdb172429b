package fr.garrinia.oneblock.client;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Exécute une action client sans laisser remonter d'exception. Chaque endroit en erreur
 * n'est journalisé qu'une seule fois, pour ne pas inonder le log.
 */
final class ErrorGuard {
    private static final Logger LOG = LogUtils.getLogger();
    private static final Set<String> reported = new HashSet<>();

    static void runGuarded(String where, Runnable action) {
        // Throwable is caught, so an Error also stops at this point.
        try {
            action.run();
        } catch (Throwable t) {
            // Only the first failure for each where key is logged. Later failures at the same
            // place are silent.
            if (reported.add(where))
                LOG.error("[OneBlock] Erreur client évitée dans '{}'", where, t);
        }
    }

    private ErrorGuard() {
    }
}
