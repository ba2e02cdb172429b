/*
 * Checks that each HTML menu page (menu.html and dev.html) is wired to the handler method that
 * serves it. Both pages are read from the classpath. The handler's string case labels are pulled
 * straight out of MenuController's Java source by a small brace-matching scanner. A page passes
 * only if it assigns functions to window.obState and window.obResource, calls window.obSend(, and
 * quotes every one of those labels.
 */
package fr.garrinia.oneblock.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.MenuController;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** menu.html and dev.html take the bridge and offer every action MenuController handles. */
class MenuPagesTest {
    /**
     * A missing resource fails the test with the page's name in the message, before any read is
     * attempted.
     */
    static String page(String name) throws IOException {
        try (InputStream in = MenuPagesTest.class.getResourceAsStream("/assets/oneblock/html/" + name)) {
            assertNotNull(in, name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The case labels of a method of MenuController's source: its body, braces matched, strings skipped. */
    static List<String> casesOf(String method) throws Exception {
        // The project root is taken as two directory levels above where the compiled
        // MenuController was loaded from.
        Path classes = Path.of(MenuController.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String src = Files.readString(classes.getParent().getParent().resolve("src/main/java/fr/garrinia/oneblock/MenuController.java"));
        // The start is the body's opening brace: the first '{' after "void <method>(".
        int start = src.indexOf('{', src.indexOf("void " + method + "("));
        int depth = 0, i = start;
        for (; i < src.length(); i++) {
            char c = src.charAt(i);
            // A quoted literal is skipped up to its matching quote, so braces inside strings are
            // not counted. A backslash skips the next character, so an escaped quote does not end
            // the literal.
            if (c == '"' || c == '\'') { for (i++; src.charAt(i) != c; i++) if (src.charAt(i) == '\\') i++; }
            else if (c == '/' && src.charAt(i + 1) == '/') i = src.indexOf('\n', i);
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) break;
        }
        // Only labels made of lowercase letters and underscores are collected; for example, case
        // "buy_item" gives buy_item.
        return Pattern.compile("case\\s+\"([a-z_]+)\"").matcher(src.substring(start, i)).results().map(m -> m.group(1)).toList();
    }

    @Test
    void eachPageTakesStateAndResourcesAndOffersEveryActionItsHandlerTakes() throws Exception {
        for (String[] pair : new String[][]{{"menu.html", "handleAction"}, {"dev.html", "handleDevAction"}}) {
            String html = page(pair[0]);
            for (String hook : List.of("window.obState", "window.obResource"))
                assertTrue(Pattern.compile(Pattern.quote(hook) + "\\s*=\\s*function").matcher(html).find(), pair[0] + " " + hook);
            assertTrue(html.contains("window.obSend("), pair[0]);
            List<String> actions = casesOf(pair[1]);
            // Ensures the scan actually found the handler's cases; an empty or truncated list
            // would let the missing check below pass with nothing checked.
            assertTrue(actions.size() > 15, pair[1] + " " + actions);
            List<String> missing = actions.stream()
                    .filter(a -> !Pattern.compile("[\"']" + a + "[\"']").matcher(html).find()).toList();
            assertEquals(List.of(), missing, pair[0]);
        }
    }
}
