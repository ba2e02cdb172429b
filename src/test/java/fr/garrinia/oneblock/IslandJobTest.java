package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IslandJobTest {
    @Test
    void firstIslandIsCreatedAndItsBlockReplaced() {
        Game game = new Game();
        String out = game.run("join Alice op", "/island", "break");
        assertTrue(out.contains("L'île a été créée"), out);
        assertTrue(OneBlockMod.getGame().islandOf(game.host.server().getPlayerList().getPlayerByName("Alice").getUUID()).broken == 1, out);
    }
}
