/*
 * Checks zone warps and the browser menu through host actions. Zones are opened with /setzone, and
 * /hub and /spawn lead to spawn. The menu opens from /menu, from a named item, and from tab
 * commands, and page actions sent from the menu reach the server. Both tests act as Omar, who
 * joins once as an operator, so positions and warps carry over between them.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import de.keksuccino.rinku.RinkuBrowser;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Zones and the menu. */
class NavigationJobTest {
    static Game game;

    @BeforeAll static void start() { game = new Game(); game.run("join Omar op"); }

    static ServerPlayer omar() { return game.player("Omar"); }

    @Test
    void zonesNeedAWarpAndHubAndSpawnLeadToSpawn() {
        // Before any warp is set, the zone is reported unavailable.
        assertTrue(game.run("as Omar", "/zone shop").contains("Cette zone n'est pas encore disponible."));
        // /setzone stores Omar's current position as the zone's warp. /hub then sends him back to
        // spawn.
        game.run("tp 20 100 20", "/setzone shop", "/hub");
        assertEquals(new BlockPos(0, 100, 0), omar().blockPosition());
        game.run("/zone shop");
        assertEquals(new BlockPos(20, 100, 20), omar().blockPosition());
        game.run("/spawn");
        assertEquals(new BlockPos(0, 100, 0), omar().blockPosition());
        JsonElement shop = null;
        // The menu state lists each zone, and shop is enabled now that it has a warp.
        for (JsonElement z : OneBlockMod.getActions().buildMenuState(omar()).getAsJsonArray("zones"))
            if (z.getAsJsonObject().get("id").getAsString().equals("shop")) shop = z;
        assertTrue(shop.getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    void menuOpensFromCommandAndItemShowsTabsAndPageActionsReachTheServer() {
        // Resetting the client to the title screen lets the next render show whether a command
        // opened the menu.
        game.run("as Omar", "screen title");
        assertTrue(game.run("/menu", "render").contains("écran : BrowserScreen"));
        // A nether star named "Menu OneBlock" opens the menu. Using it is intercepted rather than
        // treated as a normal item use.
        game.run("screen title", "give nether_star 1 Menu OneBlock");
        String out = game.run("useitem", "render");
        assertTrue(out.contains("utilisation de l'objet interceptée") && out.contains("écran : BrowserScreen"), out);
        assertEquals("Omar", OneBlockMod.getActions().buildMenuState(omar()).get("player").getAsString());
        game.run("tp 30 100 30");
        // Omar leaves spawn first so the hub page action shows a move. The action is sent from the
        // page and answered in chat.
        out = game.run("page {\"a\":\"hub\"}");
        assertTrue(out.contains("[client] paquet oneblock:chat") && out.contains("[Omar] §aBienvenue au spawn."), out);
        assertEquals(new BlockPos(0, 100, 0), omar().blockPosition());
        // Each command opens the menu on its tab. The last script run in the browser carries that
        // tab's name.
        for (String[] c : new String[][]{{"/map", "fullmap"}, {"/dungeon", "dungeons"}, {"/party", "party"}, {"/friend", "friends"}, {"/trust", "trust"}}) {
            game.run(c[0]);
            var scripts = ((RinkuBrowser.BrowserScreen) Minecraft.getInstance().gui.screen()).browser().scripts();
            assertTrue(scripts.get(scripts.size() - 1).contains("\"tab\":\"" + c[1] + "\""), c[0]);
        }
    }
}
