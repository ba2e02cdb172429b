/*
 * Drives the /holo commands through the game and checks two things: the text_display commands the
 * host prints, and the entries written to config/oneblock/holograms.json. It also checks
 * toTitleJson directly, which turns colour codes, title tags and icon tags into the component list
 * a hologram line is summoned with. The tests share one game and one holograms file. The ids
 * "sign" and "ed" are kept apart so the tests do not touch each other's entries.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /holo, hologram editing and its bounds, and toTitleJson. */
class HologramJobTest {
    static Game game;

    /**
     * Alice joins as an operator and runs /island before any test, since the /holo commands run as
     * her.
     */
    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island");
    }

    /**
     * Reads the file afresh on each call and returns the first entry with this id, or null.
     * Assertions therefore see what was saved, not what is in memory.
     */
    static JsonObject saved(String id) throws Exception {
        for (JsonElement e : JsonParser.parseString(Files.readString(Path.of("config/oneblock/holograms.json"))).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    @Test
    void createListRemoveAndReloadSummonTextDisplays() throws Exception {
        // From a player at y 101 the hologram is summoned at y 102.5. Every hologram entity with
        // the shared tag is killed first, then each one is summoned again.
        String out = game.run("tp 512.5 101 0.5", "/holo create sign");
        assertTrue(out.contains("kill @e[type=minecraft:text_display,tag=oneblock_holo]"), out);
        assertTrue(out.contains("summon minecraft:text_display 512.5 102.5 0.5 {Tags:[\"oneblock_holo\",\"oneblock_holo_sign\"]"), out);
        // A new hologram starts with one line: the default text in gold and bold.
        assertTrue(out.contains("text:[\"\",{text:\"Nouveau texte\",color:\"gold\",bold:true,italic:false}]"), out);
        assertNotNull(saved("sign"));
        // The list shows whole coordinates, with 512.5 shown as 512 and 102.5 as 102, plus the
        // line count.
        assertTrue(game.run("/holo list").contains("sign §7(512, 102, 0) 1 ligne(s)"));
        game.run("/holo remove sign");
        assertNull(saved("sign"));
        // After "sign" is removed, reload summons the file's holograms again, including "titre",
        // which no test here creates.
        out = game.run("/holo reload");
        assertTrue(out.contains("oneblock_holo_titre") && out.contains("Hologrammes rechargés."), out);
        assertTrue(game.run("/holo list").contains("titre"));
    }

    @Test
    void editsKeepLinesScaleAndBillboardInBounds() throws Exception {
        game.run("/holo create ed");
        // A second create with the same id is refused and leaves the first one alone.
        assertTrue(game.run("/holo create ed").contains("Cet identifiant existe déjà."));
        assertTrue(game.run("/holo addline nope x").contains("Hologramme inconnu : nope"));
        game.run("/holo addline ed &aSecond");
        assertTrue(game.run("/holo setline ed 3 x").contains("Il n'y a que 2 ligne(s)."));
        assertTrue(game.run("/holo removeline ed 3").contains("Il n'y a que 2 ligne(s)."));
        assertTrue(game.run("/holo setline ed 0 x").contains("must not be less than 1"));
        game.run("/holo setline ed 2 Deux mots", "/holo removeline ed 1");
        assertEquals("[\"Deux mots\"]", saved("ed").get("lines").toString());
        // The scale argument accepts only values from 0.2 to 12.0. The exact upper bound, 12, is
        // accepted.
        assertTrue(game.run("/holo scale ed 0.1").contains("must not be less than 0.2"));
        assertTrue(game.run("/holo scale ed 12.5").contains("must not be more than 12.0"));
        game.run("/holo scale ed 12");
        // An unknown mode is refused with the list of allowed billboard modes.
        assertTrue(game.run("/holo billboard ed sideways").contains("Mode : center, fixed, vertical ou horizontal."));
        game.run("/holo billboard ed vertical", "tp 10.26 64 -3.04", "/holo move ed");
        JsonObject ed = saved("ed");
        assertEquals(12.0, ed.get("scale").getAsDouble());
        assertEquals("vertical", ed.get("billboard").getAsString());
        // The move stores coordinates to one decimal: 10.26 becomes 10.3, -3.04 becomes -3.0, and
        // y is 64 plus 1.5, giving 65.5.
        assertEquals("[10.3,65.5,-3.0]", "[" + ed.get("x") + "," + ed.get("y") + "," + ed.get("z") + "]");
    }

    @Test
    void titleJsonTurnsCodesAndIconsIntoComponents() {
        // Each text part gets white, bold false and italic false unless a code changes them. Bold
        // (&l, or &L in upper case) carries over later colour changes, and &r resets everything. A
        // leading <title> adds the title font. [icon:coin] becomes an icon-font part. An unknown
        // icon with only a code after it, or an empty string, falls back to a single space. An
        // unclosed icon tag, &k and a trailing & all stay as literal text. Quotes and backslashes
        // are escaped.
        String[][] cases = {
            {"&lA&6B", "{text:\"A\",color:\"white\",bold:true,italic:false},{text:\"B\",color:\"gold\",bold:true,italic:false}"},
            {"a&Lb&oc&rd", "{text:\"a\",color:\"white\",bold:false,italic:false},{text:\"b\",color:\"white\",bold:true,italic:false},"
                    + "{text:\"c\",color:\"white\",bold:true,italic:true},{text:\"d\",color:\"white\",bold:false,italic:false}"},
            {"<title>&cT", "{text:\"T\",color:\"red\",bold:false,italic:false,font:\"oneblock:title\"}"},
            {"[icon:coin]5", "{text:\"\uE001\",font:\"oneblock:icons\"},{text:\"5\",color:\"white\",bold:false,italic:false}"},
            {"[icon:nope]&6", "{text:\" \"}"},
            {"", "{text:\" \"}"},
            {"[icon:coin &k&", "{text:\"[icon:coin &k&\",color:\"white\",bold:false,italic:false}"},
            {"say \"hi\" \\o/", "{text:\"say \\\"hi\\\" \\\\o/\",color:\"white\",bold:false,italic:false}"},
        };
        for (String[] c : cases) assertEquals(c[1], HologramManager.toTitleJson(c[0]), c[0]);
    }
}
