/*
 * Drives a scripted Game through chat commands and simulated page actions, then checks the
 * messages in the returned output and the island, trust, friend and message data directly. A
 * single Game is created for the whole class, so each test joins its own distinct players to keep
 * islands and parties apart. The page helper sends the JSON action a menu page would send. This
 * lets each test check that menu actions meet the same permission rules as the commands.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import fr.garrinia.oneblock.b.WorldData;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Trust and untrust, the island reset and its confirm window, friend requests and private messages. */
class AccessRuleTest {
    static Game game;

    @BeforeAll static void start() { game = new Game(); }

    /**
     * Resolves a joined player's UUID through the running game; the player must already have
     * joined.
     */
    static UUID id(String name) { return game.player(name).getUUID(); }
    static IslandManager m() { return OneBlockMod.getGame(); }
    /** What the open page would send: a menu action with its argument. */
    static void page(String name, String action, Object arg) {
        // The argument is spliced into the JSON unescaped, so it must hold no quote or backslash;
        // a UUID or a plain word qualifies.
        OneBlockMod.getActions().handleAction(game.player(name),
                JsonParser.parseString("{\"a\":\"" + action + "\",\"arg\":\"" + arg + "\"}").getAsJsonObject());
    }

    /**
     * Each expected line is matched as a substring of the whole output, and a failure reports that
     * line followed by the full output.
     */
    static void assertLines(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), line + "\n" + out);
    }

    @Test
    void onlyTheOwnerOrPartyLeaderGrantsOrRemovesTrust() {
        // Ends with Ana owning the island and leading a party with Ben, and Cid trusted by Ana;
        // Dee has no island at all.
        game.run("join Ana", "join Ben", "join Cid", "join Dee", "as Ana", "/island", "/party create", "/party invite Ben",
                "as Ben", "/party accept", "as Ana", "/trust add Cid");
        WorldData.Island isle = m().islandOf(id("Ana"));
        String refused = "[Ben] §cSeul le propriétaire ou le chef de party peut gérer les accès.";
        String out = game.run("as Ben", "/trust add Dee", "/trust remove Cid");
        // Splitting on the quoted refusal with limit -1 yields one more piece than there are
        // matches, so two refusals give three pieces: both of Ben's commands were refused.
        assertEquals(2, out.split(java.util.regex.Pattern.quote(refused), -1).length - 1, out);
        assertTrue(isle.trusted.contains(id("Cid")));
        assertFalse(isle.trusted.contains(id("Dee")));
        // Dee has no island, so the island check answers before any permission check.
        assertLines(game.run("as Dee", "/trust add Cid"), "[Dee] §cCrée d'abord ton île.");
        assertLines(game.run("as Ana", "/trust remove Ghost"), "[Ana] §cJoueur inconnu.");
        // Even from the owner, trust_friend leaves Dee untrusted; Dee is no friend of Ana in this
        // test.
        page("Ana", "trust_friend", id("Dee"));
        assertFalse(isle.trusted.contains(id("Dee")));
        // Ben is a member but not the leader, and the page refuses him just as the command did.
        page("Ben", "untrust", id("Cid"));
        assertTrue(isle.trusted.contains(id("Cid")));
        // The lowercase name still resolves Cid.
        assertLines(game.run("as Ana", "/trust remove cid"), "[Ana] §eAccès retiré.");
        assertFalse(isle.trusted.contains(id("Cid")));
        // Once untrusted, Cid can no longer modify the island at its origin.
        assertFalse(m().canModifyAt(game.player("Cid"), m().originOf(isle)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void resetNeedsTheOwnerOrLeaderAndAConfirmWithin30Seconds() throws ReflectiveOperationException {
        // Eli breaks one block, so isle.broken starts at 1 and a reset shows as its return to 0.
        game.run("join Eli", "join Fay", "join Gil", "as Eli", "/island", "/party create", "/party invite Fay",
                "as Fay", "/party accept", "as Eli", "break");
        WorldData.Island isle = m().islandOf(id("Eli"));
        // Fay is refused as a non-leader, so her confirm finds no request; Eli's confirm also
        // fails because Eli has filed no request yet.
        String out = game.run("as Fay", "/island reset", "/island reset confirm", "as Gil", "/island reset", "as Eli", "/island reset confirm");
        assertLines(out, "[Fay] §cSeul le chef de la party peut réinitialiser l'île partagée.",
                "[Fay] §cAucune demande récente.", "[Gil] §cTu n'as pas encore d'île.", "[Eli] §cAucune demande récente.");
        page("Fay", "island_reset", "");
        assertEquals(1, isle.broken);

        // Reads the private pending-request map so a request can be aged without waiting; the
        // string must match the field name in MenuController.
        var field = MenuController.class.getDeclaredField("pendingResetTimes");
        field.setAccessible(true);
        // Eli files a request, and its timestamp is then set 30 001 ms back, one millisecond past
        // the 30-second window.
        game.run("/island reset");
        ((Map<UUID, Long>) field.get(OneBlockMod.getActions())).put(id("Eli"), System.currentTimeMillis() - 30_001);
        assertLines(game.run("/island reset confirm"), "[Eli] §cAucune demande récente.");
        assertEquals(1, isle.broken);

        out = game.run("/island reset", "/island reset confirm");
        assertLines(out, "[Eli] §aÎle réinitialisée : tout repart de zéro !", "[Fay] §eL'île de la party a été réinitialisée par Eli.");
        assertEquals(0, isle.broken);
        // The successful confirm used up the request, so a second confirm is refused.
        assertLines(game.run("/island reset confirm"), "[Eli] §cAucune demande récente.");
    }

    @Test
    void friendshipNeedsAPendingRequestAndMessagesNeedFriendship() {
        game.run("join Hal", "join Ivy", "join Jon");
        String out = game.run("as Hal", "/friend add Hal", "/friend accept Ivy", "/mp Ivy coucou", "/r coucou");
        assertLines(out, "[Hal] §cTu ne peux pas t'ajouter toi-même.", "[Hal] §cAucune demande de cet ami.",
                "[Hal] §cTu ne peux écrire qu'à tes amis.", "[Hal] §cPersonne à qui répondre.");
        // The page's message action takes "uuid|text" and keeps the friends-only rule, so no
        // message is stored.
        page("Hal", "friend_msg", id("Ivy") + "|coucou");
        assertTrue(m().data.dms.isEmpty());

        game.run("as Ivy", "/friend add Hal");
        // Declining through the page drops Ivy's request, so a later accept finds nothing.
        page("Hal", "friend_decline", id("Ivy"));
        assertLines(game.run("as Hal", "/friend accept Ivy"), "[Hal] §cAucune demande de cet ami.");
        assertFalse(m().areFriends(id("Hal"), id("Ivy")));

        // Jon asks first, so Hal's add makes them friends both ways; the repeated add reports that
        // they already are.
        out = game.run("as Jon", "/friend add Hal", "as Hal", "/friend add Jon", "/friend add Jon");
        assertLines(out, "[Hal] §aTu es maintenant ami avec Jon.", "[Hal] §cVous êtes déjà amis.");
        assertTrue(m().areFriends(id("Hal"), id("Jon")) && m().areFriends(id("Jon"), id("Hal")));
        assertLines(game.run("/mp Jon salut"), "[Jon] [MP] Hal → Toi : salut");
        // Jon's removal also blocks Hal's reply, while the one message sent earlier stays stored.
        out = game.run("as Jon", "/friend remove Hal", "as Hal", "/r encore");
        assertLines(out, "[Hal] §cTu ne peux écrire qu'à tes amis.");
        assertFalse(m().areFriends(id("Hal"), id("Jon")));
        assertEquals(1, m().data.dms.size());
    }
}
