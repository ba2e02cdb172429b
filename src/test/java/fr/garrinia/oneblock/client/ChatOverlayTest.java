package fr.garrinia.oneblock.client;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.Game;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HUD layers (CurrencyHud, TeamHud, ChatOverlay); then chat tab classification and the tab clicks. */
class ChatOverlayTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op");
    }

    /** The text a layer drew at the last render. */
    static String layer(String out, String id) {
        Matcher m = Pattern.compile("\\[rendu] " + id + " : (.*)").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void hudLayersShowCurrencyTeamAndChatWhileVanillaChatIsHidden() {
        String out = game.run("/party create", "/p salut", "/setwarp dungeon_crypt", "tick 20", "render");
        assertFalse(out.contains("chat d'origine"), out);
        assertTrue(layer(out, "oneblock:chat_tabs").contains("[Party] Alice : salut"), out);
        // Coins (the 500 given at first login), gems, then the place: near the dungeon warp.
        assertTrue(layer(out, "oneblock:hud").matches(".*CRYPT .*\\| 0 .*\\| 500"), out);
        // Level, name and health of each party member near a dungeon.
        assertEquals("0 | Alice | 20 / 20", layer(out, "oneblock:team"));
    }

    @Test
    void messagesGoToTheTabOfTheirPrefixAndATabClickFilters() {
        Map<String, Boolean> sent = new LinkedHashMap<>(); // text -> system
        sent.put("[Party] Bob : #party", true);
        sent.put("[Île] Bob : #ile", true);
        sent.put("[MP] Bob → Toi : #mp", true);
        sent.put("Annonce #serveur", true);
        sent.put("Bob : [Party] #serveur2", true);
        sent.put("<Bob> #general", false);
        sent.put("<Bob> [MP] #general2", false);
        sent.forEach((text, system) -> NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal(text), system)));

        // Tabs on a 6 px font: GÉNÉRAL [4,58) SERVEUR [58,112) PARTY [112,154) ÎLE [154,184) MP [184,208), y in [4,18).
        game.run("screen chat");
        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("80 10", List.of("#serveur", "#serveur2"));
        expected.put("130 10", List.of("#party"));
        expected.put("160 10", List.of("#ile"));
        expected.put("207 17", List.of("#mp"));
        expected.put("208 10", List.of("#mp")); // right of the last tab: filter kept
        expected.put("60 18", List.of("#mp")); // below the tab band: filter kept
        expected.put("4 4", List.of("#party", "#ile", "#mp", "#serveur", "#serveur2", "#general", "#general2"));
        expected.forEach((click, tags) -> {
            String shown = layer(game.run("click " + click, "render"), "oneblock:chat_tabs");
            List<String> seen = Pattern.compile("#[a-z0-9]+").matcher(shown).results().map(java.util.regex.MatchResult::group).toList();
            assertEquals(tags, seen, "click " + click + " → " + shown);
        });
    }
}
