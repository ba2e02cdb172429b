/*
 * Covers parties, friends, private messages and island trust against one Game started once for the
 * class, so each test joins its own players to avoid clashing with the others. Actions arrive
 * either as chat commands through game.run or as menu-page JSON handed straight to the action
 * handler. Results are read from the game data and from the captured chat output.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Party, friends and messages, and island access. */
class SocialJobTest {
    /**
     * Shared by all tests of the class, so players and islands created by one test remain for the
     * next.
     */
    static Game game;

    @BeforeAll static void start() { game = new Game(); }

    static UUID id(String name) { return game.player(name).getUUID(); }
    /**
     * Acts as if the client's page had posted the action, skipping the network, so the JSON uses
     * the page's "a" and "arg" keys.
     */
    static void page(String name, String json) {
        OneBlockMod.getActions().handleAction(game.player(name), JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void partyIsCreatedJoinedSharedAndChats() {
        game.run("join Hana", "join Ivo", "as Hana", "/island", "/party create Bande", "/party invite Ivo");
        String out = game.run("as Ivo", "/party accept", "/p salut");
        assertTrue(out.contains("[Hana] §aIvo a rejoint la party."), out);
        assertSame(OneBlockMod.getGame().islandOf(id("Hana")), OneBlockMod.getGame().islandOf(id("Ivo")));
        // Joining the party moves the new member onto the shared island, one block above its
        // origin.
        assertEquals(OneBlockMod.getGame().originOf(OneBlockMod.getGame().islandOf(id("Hana"))).above(), game.player("Ivo").blockPosition());
        assertTrue(out.contains("[Hana] [Party] Ivo : salut") && out.contains("[Ivo] [Party] Ivo : salut"), out);
        assertEquals("Bande", OneBlockMod.getGame().data.partyOf(id("Ivo")).name);
        page("Ivo", "{\"a\":\"party_leave\"}");
        assertNull(OneBlockMod.getGame().data.partyOf(id("Ivo")));
    }

    @Test
    void friendsMessageOfflineAndVisit() {
        game.run("join Jade", "join Kim", "/island", "as Jade", "/friend add Kim");
        assertTrue(game.run("as Kim", "/friend accept Jade").contains("[Jade] §aKim a accepté ta demande d'ami."));
        assertTrue(OneBlockMod.getGame().areFriends(id("Jade"), id("Kim")));
        // A message to a player who has quit is held back, then delivered marked as offline at the
        // next join, and only once, as the rejoin after that shows.
        String out = game.run("as Kim", "quit", "as Jade", "/mp Kim à plus");
        assertTrue(out.contains("[Jade] [MP] Toi → Kim : à plus (sera reçu à sa connexion)"), out);
        assertTrue(game.run("join Kim").contains("[Kim] [MP] Jade → Toi : à plus (hors-ligne)"));
        assertFalse(game.run("quit", "join Kim").contains("(hors-ligne)"));
        page("Jade", "{\"a\":\"visit\",\"arg\":\"" + id("Kim") + "\"}");
        assertEquals(OneBlockMod.getGame().originOf(OneBlockMod.getGame().getIsland(id("Kim"))).above(), game.player("Jade").blockPosition());
        assertEquals(1L, QuestManager.getProgress(id("Jade")).stats.get("visit"));
    }

    @Test
    void trustGrantsAndRevokesBuildingAndIslandChatReachesThoseOnIt() {
        game.run("join Leo", "/island", "join Mia", "give dirt 2", "as Leo", "/trust add Mia");
        BlockPos o = OneBlockMod.getGame().originOf(OneBlockMod.getGame().islandOf(id("Leo")));
        // One block east of the island origin, with a leading space so the string can be appended
        // to "place" and found again in the reply.
        String at = " " + (o.getX() + 1) + " " + o.getY() + " " + o.getZ();
        assertTrue(game.run("as Mia", "place" + at).contains("bloc posé en" + at));
        // Moves the trusted player onto the island, one block above the placed block, so that
        // island chat reaches a player standing on it.
        String out = game.run("tp" + at.replace(" " + o.getY() + " ", " " + (o.getY() + 1) + " "), "as Leo", "/ic bonjour");
        assertTrue(out.contains("[Mia] [Île] Leo : bonjour") && out.contains("[Leo] [Île] Leo : bonjour"), out);
        // The name is given in lower case and trust is still removed, so the lookup ignores case.
        game.run("/trust remove mia");
        assertFalse(OneBlockMod.getGame().islandOf(id("Leo")).trusted.contains(id("Mia")));
        assertTrue(game.run("as Mia", "place" + at).contains("refusée"));
    }
}
