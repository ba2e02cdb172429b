/*
 * Runs an op player through joining, going to its island and breaking a block, then credits it
 * coins and gems. After a tick and a render it checks that the sidebar, the tab list header, the
 * player count and the client HUD line show that player's values, including after a move to the
 * hub and a second join.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The server HUD: per-player sidebar, tab list, coins/gems/location sync. */
class ServerHudJobTest {
    @Test
    void sidebarTabListAndClientHudFollowThePlayer() {
        Game game = new Game();
        game.run("join Alice op", "/island", "break");
        ServerPlayer alice = game.player("Alice");
        OneBlockMod.getGame().addCoins(alice.getUUID(), 250);
        OneBlockMod.getGame().addGems(alice.getUUID(), 7);
        String out = game.run("tick 20", "render");
        assertTrue(out.contains("barre latérale : DEMO SERVER"), out);
        for (String line : new String[]{"» Joueur  Alice", "Phase   Plaines", "Blocs   1", "Coins   750",
                "en-tête : ✦  DEMO SERVER  ✦ Survie OneBlock  ·  Saison 1", "Joueurs 1/20"})
            assertTrue(out.contains(line), line + "\n" + out);
        // The HUD line carries the place, the gems, then the coins: 750 is the 500 given at first
        // login plus the 250 added.
        assertTrue(out.matches("(?s).*oneblock:hud : .*ÎLE-1 .*7 .*750\n.*"), out);
        out = game.run("/hub", "tick 20", "render");
        assertTrue(out.matches("(?s).*oneblock:hud : .*SPAWN .*\n.*"), out);
        out = game.run("join Bob", "tick 20", "render");
        assertTrue(out.contains("Joueurs 2/20"), out);
    }
}
