/*
 * Builds one game with parties, a trust entry and friend requests, then asks for tab completion on
 * each command argument. It compares each suggested list with the expected one.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Tab completion: every argument that suggests completes from the right list. */
class CompletionJobTest {
    @Test
    void argumentsSuggestTheirOwnLists() {
        Game game = new Game();
        // Ends with Bob in Alice's party, Carol leading her own party, Dave trusted on Alice's
        // island and Alice and Carol each having added the other; the run ends as Alice, so the
        // lists below are hers.
        game.run("join Alice op", "join Bob", "join Carol", "join Dave", "as Carol", "/party create",
                "as Alice", "/island", "/party create", "/party invite Bob", "/trust add Dave", "/friend add Carol",
                "as Bob", "/party accept", "as Carol", "/friend add Alice", "as Alice");
        String[][] cases = { // one case per suggestion provider
            {"/zone ", "[arena, dungeon, event, island, market, mine, shop, spawn]"},
            {"/setzone ", "[arena, dungeon, event, market, mine, shop]"},
            {"/event enable ", "[advent]"},
            {"/holo remove ", "[menu, multi, oneblock, titre]"},
            {"/holo billboard titre ", "[center, fixed, horizontal, vertical]"},
            {"/dungeonrecord Bob ", "[abyssale, ombrefer, pyrelith, sylvaline]"},
            {"/friend add ", "[Bob, Carol, Dave]"},
            {"/friend remove ", "[Carol]"},
            {"/party invite ", "[Dave]"},
            {"/party kick ", "[Bob]"},
            {"/trust remove ", "[Dave]"},
        };
        for (String[] c : cases) {
            // The list is matched as its bracketed text, so both the members and their order must
            // match.
            String out = game.run("complete " + c[0]);
            assertTrue(out.contains("suggestions : " + c[1]), c[0] + " -> " + out);
        }
    }
}
