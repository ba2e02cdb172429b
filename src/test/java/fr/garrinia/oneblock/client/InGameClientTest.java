/*
 * Drives one client through joining as op while a party invitation is pending, then checks a
 * sequence of behaviours. Toasts and the tutorial are hushed a tick after joining, and the menu
 * browser warms up later. The menu key and the pause-screen button both send the menu command.
 * Notifications show a toast with a chime. The HTML menu and the dashboard receive state and
 * resources and send page actions back. The tests depend on each other's order through the shared
 * game, screen and tick count, hence the Order annotations.
 */
package fr.garrinia.oneblock.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import de.keksuccino.rinku.RinkuBrowser;
import fr.garrinia.oneblock.Game;
import fr.garrinia.oneblock.c.ClientStatePayload;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.tutorial.TutorialSteps;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** In game (key O, pause button, hush after joining, warm-up), notifications, the HTML menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InGameClientTest {
    /**
     * Written empty before start and deleted in the first test, after which /menu sends the page
     * bundled with the mod.
     */
    static final Path NO_MENU = Path.of("config", "oneblock", "menu.html");
    static final Minecraft MC = Minecraft.getInstance();
    static Game game;

    @BeforeAll
    static void start() {
        // An empty menu page in config: the first login sends none, so no page opens the browser
        // before the warm-up does.
        game = new Game(() -> {
            try {
                Files.createDirectories(NO_MENU.getParent());
                Files.writeString(NO_MENU, "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The second player creates a party and invites the op, which gives the op the pending
        // invitation toast checked in the first test.
        game.run("join Alice op", "join Bob", "as Bob", "/party create", "/party invite Alice", "as Alice");
    }

    static Object warmedBrowser() throws ReflectiveOperationException {
        // Reads the private static browser that MenuUpdater warms up; it is null until the warm-up
        // has run.
        Field f = MenuUpdater.class.getDeclaredField("browser");
        f.setAccessible(true);
        return f.get(null);
    }

    static RinkuBrowser page() {
        // Fails unless the current screen is the browser screen, and returns that screen's
        // browser.
        return assertInstanceOf(RinkuBrowser.BrowserScreen.class, MC.gui.screen()).browser();
    }

    static String last(RinkuBrowser b) {
        List<String> s = b.scripts();
        return s.get(s.size() - 1);
    }

    static JsonObject state(RinkuBrowser b) {
        String call = last(b);
        assertTrue(call.startsWith("window.obState(") && call.endsWith(");"), call);
        // Strips "window.obState(" and the trailing ");" to parse the state object passed to the
        // page.
        return JsonParser.parseString(call.substring("window.obState(".length(), call.length() - 2)).getAsJsonObject();
    }

    static String resource(String name) throws IOException {
        // Loads the page bundled with the mod, for comparison with what the browser was given.
        try (InputStream in = MenuUpdater.class.getResourceAsStream("/assets/oneblock/html/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @Order(1)
    void afterJoiningToastsAndTutorialAreHushedTheMenuWarmsUpAndKeyOOrThePauseButtonOpenIt() throws Exception {
        assertEquals(List.of("👥 Invitation de party — Bob t'invite dans sa party"), MC.gui.toastManager().toasts());
        // One tick after joining, the toasts are cleared and the tutorial is set to none.
        game.run("tick 1");
        assertEquals(List.of(), MC.gui.toastManager().toasts());
        assertEquals(TutorialSteps.NONE, MC.options.tutorialStep);
        assertNull(warmedBrowser());
        // Together with the tick before, this makes 120 ticks after joining, by which point the
        // browser is warmed up.
        game.run("tick 119");
        assertNotNull(warmedBrowser());

        // Deleting the empty page lets /menu send the bundled one from here on.
        Files.delete(NO_MENU);
        assertTrue(game.run("key menu").contains("[Alice] > /menu"));
        page();
        // A press while a screen is open is dropped, not kept for when the screen closes.
        String out = game.run("key menu", "page {\"a\":\"menu_closed\"}", "tick 1");
        assertNull(MC.gui.screen());
        assertFalse(out.contains("> /menu"), out);

        // A pause screen set directly has no buttons until it is laid out, which the screen
        // command does next.
        MC.gui.setScreen(new PauseScreen(false));
        assertEquals(List.of(), MC.gui.screen().children());
        game.run("screen pause");
        List<String> buttons = MC.gui.screen().children().stream().map(w -> (AbstractWidget) w)
                .map(w -> w.getMessage().getString() + " " + w.getX() + "," + w.getY() + "," + w.getWidth() + "x" + w.getHeight()).toList();
        // The 20x20 squares give their row (height / 4 + 72) to a centred 204-wide button.
        assertTrue(buttons.stream().noneMatch(w -> w.endsWith("20x20")), buttons.toString());
        assertEquals("✦ Menu OneBlock 111,132,204x20", buttons.get(buttons.size() - 1));
        // A click inside the menu button, which spans x 111 to 315 and y 132 to 152.
        assertTrue(game.run("click 213 140").contains("[Alice] > /menu"));
        page();
    }

    @Test
    @Order(2)
    void notificationShowsAToastAndPlaysTheChime() {
        // Waits 400 ticks before the friend request, so the toast list holds only that
        // notification.
        game.run("tick 400");
        String out = game.run("as Bob", "/friend add Alice", "as Alice", "tick 1");
        assertEquals(List.of("🤝 Demande d'ami — Bob veut devenir ton ami"), MC.gui.toastManager().toasts());
        assertTrue(out.contains("[client] son : minecraft:block.note_block.chime"), out);
    }

    @Test
    @Order(3)
    void menuAndDashboardShowStateAndResourcesAndSendPageActionsToTheServer() throws IOException {
        game.run("/menu");
        RinkuBrowser b = page();
        assertEquals(resource("menu.html"), b.html());
        assertEquals("Alice", state(b).get("player").getAsString());
        assertFalse(state(b).getAsJsonObject("party").get("inParty").getAsBoolean());

        String image = "window.obResource(\"mob_test\",\"image\",\"data:image/png;base64,AA==\");";
        // The resource arrives as a payload, and the client handler forwards it to the open page
        // as a window.obResource call.
        ClientPackets.handleResource(new ClientStatePayload("mob_test", "image", "data:image/png;base64,AA=="));
        assertEquals(image, last(b));

        // The page action goes to the server as a ServerChatPayload, and the state pushed back
        // shows the new party named Test.
        String out = game.run("page {\"a\":\"party_create\",\"arg\":\"Test\"}");
        assertTrue(out.contains("[client] paquet oneblock:chat : ServerChatPayload[json={\"a\":\"party_create\",\"arg\":\"Test\"}]"), out);
        JsonObject party = state(b).getAsJsonObject("party");
        assertTrue(party.get("inParty").getAsBoolean());
        assertEquals("Test", party.get("name").getAsString());

        // The dashboard replaces the page; resources received before are handed to it again.
        game.run("/dev");
        assertEquals(resource("dev.html"), b.html());
        // The image sent to the menu is replayed as the dashboard's first script.
        assertEquals(image, b.scripts().get(0));
        assertEquals(0, state(b).get("dayOffset").getAsInt());
        // Each dev_nextday action moves the day offset by one, here from 0 to 1.
        game.run("page {\"a\":\"dev_nextday\"}");
        assertEquals(1, state(b).get("dayOffset").getAsInt());

        // Closing from the page clears the screen and also reports the close to the server.
        out = game.run("page {\"a\":\"menu_closed\"}");
        assertNull(MC.gui.screen());
        assertTrue(out.contains("ServerChatPayload[json={\"a\":\"menu_closed\"}]"), out);
    }
}
