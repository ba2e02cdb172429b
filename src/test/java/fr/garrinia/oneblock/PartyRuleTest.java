/*
 * Checks party rules through chat commands and reads the result from the world data. It covers who
 * may invite, accept, kick, disband and leave, what each does to membership of the leader's
 * island, and sending players to spawn. Each test joins new players, so no two tests share a
 * party. The party helper runs the leader's /island and /party create, then an invite and an
 * accept for each member, and the tests check the printed messages and manager state after each
 * step.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.b.WorldData;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Who may invite, accept, kick, disband and leave, and what each does to the shared island. */
class PartyRuleTest {
    static Game game;

    @BeforeAll static void start() { game = new Game(); }

    static UUID id(String name) { return game.player(name).getUUID(); }
    static IslandManager m() { return OneBlockMod.getGame(); }
    /**
     * Both the block position and the dimension must match, since spawn is (0, 100, 0) in the
     * islands dimension.
     */
    static boolean atSpawn(String name) {
        return game.player(name).blockPosition().equals(new BlockPos(0, 100, 0)) && game.player(name).level().dimension().equals(IslandManager.DIMENSION);
    }
    /** leader makes an island and a party, each member joins it. */
    static void party(String leader, String... members) {
        game.run("as " + leader, "/island", "/party create");
        // Each invite is followed at once by that member's accept, so only one invitation is
        // pending at a time.
        for (String mb : members) game.run("as " + leader, "/party invite " + mb, "as " + mb, "/party accept");
    }

    @Test
    void onlyTheLeaderInvitesKicksAndDisbands() {
        game.run("join Pia", "join Quin", "join Rex");
        party("Pia", "Quin");
        // Quin is a member but not the leader, and Rex belongs to no party. Their attempts and
        // Pia's bad kicks all run in one batch.
        String out = game.run("as Quin", "/party invite Rex", "/party kick Pia", "/party disband",
                "as Rex", "/party invite Quin", "/party leave", "/party disband",
                "as Pia", "/party kick Pia", "/party kick Rex", "/party kick Nobody");
        for (String line : new String[]{"[Quin] §cSeul le chef de party peut inviter.", "[Quin] §cImpossible d'exclure ce joueur.",
                "[Quin] §cSeul le chef peut dissoudre la party.", "[Rex] §cSeul le chef de party peut inviter.",
                "[Rex] §cTu n'es dans aucune party.", "[Rex] §cSeul le chef peut dissoudre la party.", "[Pia] §cJoueur inconnu : Nobody"})
            assertTrue(out.contains(line), line + "\n" + out);
        // Pia's kick of herself and her kick of Rex, who is not in her party, each give the same
        // refusal, so it appears exactly twice. The -1 limit keeps a trailing empty piece, so the
        // count holds even at the end of the output.
        assertEquals(2, out.split("\\[Pia\\] §cImpossible d'exclure ce joueur\\.", -1).length - 1, out);
        WorldData.Party party = m().data.partyOf(id("Pia"));
        assertEquals(id("Pia"), party.leader);
        assertTrue(party.members.contains(id("Quin")));
        // Rex's refused invite left no pending invitation behind for Quin's party.
        assertFalse(OneBlockMod.getActions().buildMenuState(game.player("Rex")).getAsJsonObject("party").has("invitedBy"));

        WorldData.Island isle = m().islandOf(id("Pia"));
        // The kicked member loses the party and island membership and is sent to spawn.
        out = game.run("as Pia", "/party kick Quin");
        assertTrue(out.contains("[Quin] §cTu as été exclu de la party"), out);
        assertNull(m().data.partyOf(id("Quin")));
        assertFalse(m().isMember(id("Quin"), isle));
        assertTrue(atSpawn("Quin"));
    }

    @Test
    void invitesNeedAFreePlayerAndAreSpentByAccept() {
        // Uli already leads a party, and Sam's party starts with no members.
        game.run("join Sam", "join Tom", "join Uli", "as Uli", "/party create");
        party("Sam");
        // Ghost never joined, and Tom has no invitation to accept.
        String out = game.run("as Sam", "/party invite Uli", "/party invite Ghost", "as Tom", "/island", "/party accept");
        assertTrue(out.contains("[Sam] §cUli est déjà dans une party."), out);
        assertTrue(out.contains("[Sam] §cJoueur introuvable ou hors-ligne : Ghost"), out);
        assertTrue(out.contains("[Tom] §cAucune invitation en attente."), out);
        // Tom's own party makes the accept fail. After he leaves it, the invitation is no longer
        // there either.
        out = game.run("as Sam", "/party invite Tom", "as Tom", "/party create", "/party accept", "/party leave", "/party accept");
        assertTrue(out.contains("[Tom] §cQuitte d'abord ta party actuelle."), out);
        assertTrue(out.contains("[Tom] §cAucune invitation en attente."), out);
        assertNull(m().data.partyOf(id("Tom")));

        // Tom made his own island by running /island earlier in this test.
        WorldData.Island own = m().getIsland(id("Tom"));
        BlockPos ownOrigin = m().originOf(own);
        out = game.run("as Sam", "/party invite Tom", "as Tom", "/party accept");
        // Accepting an invitation deletes the player's own island and frees its area. He then
        // shares the leader's island.
        assertTrue(out.contains("Ton ancienne île a été supprimée."), out);
        assertNull(m().getIsland(id("Tom")));
        assertNull(m().islandAt(ownOrigin));
        assertSame(m().islandOf(id("Sam")), m().islandOf(id("Tom")));
    }

    @Test
    void leavingSendsAMemberToSpawnAndPassesTheLeadersIslandOn() {
        game.run("join Wes", "join Xia", "join Yan");
        // Wes leads, with Xia and Yan joining in that order.
        party("Wes", "Xia", "Yan");
        WorldData.Island isle = m().islandOf(id("Wes"));
        game.run("as Yan", "/party leave");
        assertTrue(atSpawn("Yan"));
        assertFalse(m().isMember(id("Yan"), isle));
        // After Yan leaves, two members remain: Wes and Xia.
        assertEquals(2, m().data.partyOf(id("Wes")).members.size());

        // When the leader leaves, Xia, the remaining member, becomes leader and island owner.
        game.run("as Wes", "/party leave");
        WorldData.Party party = m().data.partyOf(id("Xia"));
        assertEquals(id("Xia"), party.leader);
        assertEquals(id("Xia"), party.islandOwner);
        assertSame(isle, m().getIsland(id("Xia")));
        assertEquals(id("Xia"), isle.owner);
        assertNull(m().getIsland(id("Wes")));
        // Wes keeps no island, goes to spawn and is free again, so the new leader may invite him.
        assertFalse(m().isMember(id("Wes"), isle));
        assertTrue(atSpawn("Wes"));
        assertTrue(game.run("as Xia", "/party invite Wes").contains("[Xia] §aInvitation envoyée à Wes."));
    }

    @Test
    void disbandSendsMembersToSpawnLeavesTheIslandToTheLeaderAndVoidsInvites() {
        game.run("join Zoe", "join Abe", "join Bea");
        party("Zoe", "Abe");
        WorldData.Island isle = m().islandOf(id("Zoe"));
        // Bea's invitation, sent just before the disband, cannot be accepted afterwards.
        String out = game.run("as Zoe", "/party invite Bea", "/party disband", "as Bea", "/party accept");
        assertTrue(out.contains("[Abe] §cLa party a été dissoute"), out);
        assertTrue(out.contains("[Bea] §cAucune invitation en attente."), out);
        assertNull(m().data.partyOf(id("Zoe")));
        assertNull(m().data.partyOf(id("Bea")));
        // The leader keeps the island, and the former members lose membership and go to spawn.
        assertSame(isle, m().getIsland(id("Zoe")));
        assertFalse(m().isMember(id("Abe"), isle));
        assertTrue(atSpawn("Abe"));
    }

    @Test
    void aMemberKickedOfflineIsSentToSpawnAtNextLogin() {
        game.run("join Cal", "join Dan");
        party("Cal", "Dan");
        UUID dan = id("Dan");
        // Dan is offline when kicked, so his move to spawn is queued in hubOnLogin, then carried
        // out and removed at his next login.
        game.run("as Dan", "quit", "as Cal", "/party kick Dan");
        assertNull(m().data.partyOf(dan));
        assertTrue(m().data.hubOnLogin.contains(dan));
        game.run("join Dan");
        assertTrue(atSpawn("Dan"));
        assertFalse(m().data.hubOnLogin.contains(dan));
    }
}
