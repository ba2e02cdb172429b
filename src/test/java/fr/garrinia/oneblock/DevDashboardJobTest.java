/*
 * Walks one game through the admin dashboard. The dashboard command is refused to a non-operator,
 * and a dev action that player sends straight to the action handler changes nothing. Each dev_*
 * action from the operator is then checked against the quest progress, the day offset, the
 * browser's last script and a reloaded quest file.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;
import de.keksuccino.rinku.RinkuBrowser;
import fr.garrinia.oneblock.b.WorldData.PlayerProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /dev for admins only, its page, every dev_* action and the player lookup. */
class DevDashboardJobTest {
    static Game game;

    /**
     * Sends a dev action as page JSON from the current player, with the argument inserted
     * unescaped.
     */
    static String dev(String action, String arg) {
        return game.run("page {\"a\":\"" + action + "\",\"arg\":\"" + arg + "\"}");
    }

    @Test
    void dashboardIsForAdminsAndItsActionsEditTheProgress() throws Exception {
        game = new Game();
        game.run("join Alice op", "join Bob", "/island");
        ServerPlayer alice = game.player("Alice");
        ServerPlayer bob = game.player("Bob");
        assertTrue(game.run("/dev").contains("may not use 'dev'"));
        // Calls the handler directly and so skips the command permission, which shows the action
        // handler checks it too.
        OneBlockMod.getActions().handleAction(bob, JsonParser.parseString("{\"a\":\"dev_xp\",\"arg\":\"50\"}").getAsJsonObject());
        assertEquals(0, QuestManager.getProgress(bob.getUUID()).xp, "checked on the server too");
        String out = game.run("as Alice", "/dev");
        assertTrue(out.contains("ClientEventPayload[pageData=<!DOCTYPE html>") && out.contains("Dashboard admin"), out);
        PlayerProgress p = QuestManager.getProgress(alice.getUUID());
        dev("dev_xp", "50");
        assertEquals(50, p.xp);
        // A removal larger than the current XP leaves it at 0.
        dev("dev_xp", "-999");
        assertEquals(0, p.xp);
        // Two tokens give a total of 3, so the action adds to the one token already held.
        dev("dev_tokens", "2");
        assertEquals(3, p.tokens);
        dev("dev_streak", "3");
        assertEquals(3, QuestManager.currentStreak(p));
        dev("dev_stat", "kill|4");
        assertEquals(4L, p.stats.get("kill"));
        // dev_complete takes a slot index; dev_progress takes slot:amount.
        dev("dev_complete", "0");
        dev("dev_progress", "1:1");
        assertTrue(p.daily.get(0).done);
        assertEquals(1, p.daily.get(1).p);
        String slot2 = p.daily.get(2).id;
        // A free reroll replaces slot 2's quest; the paid reroll of slot 3 spends one token,
        // taking the count from 3 to 2.
        dev("dev_reroll_free", "2");
        assertNotEquals(slot2, p.daily.get(2).id);
        dev("dev_reroll", "3");
        assertEquals(2, p.tokens);
        int salt = p.salt;
        // Redraw raises the salt by one and deals unfinished dailies.
        dev("dev_redraw", "");
        assertEquals(salt + 1, p.salt);
        assertFalse(p.daily.get(0).done);
        // One step forward sets offset 1, two steps back reach -1, and dev_today returns it to 0.
        dev("dev_nextday", "");
        assertEquals(QuestManager.today(), p.qDay);
        assertEquals(1, QuestManager.dayOffset);
        dev("dev_prevday", "");
        dev("dev_prevday", "");
        assertEquals(-1, QuestManager.dayOffset);
        dev("dev_today", "");
        assertEquals(0, QuestManager.dayOffset);
        assertTrue(dev("dev_xp", "abc").contains("Action dev invalide : dev_xp abc"));
        dev("dev_lookup", "bob");
        // The lookup result is pushed into the open browser screen, so the latest script call
        // holds it.
        List<String> calls = ((RinkuBrowser.BrowserScreen) Minecraft.getInstance().gui.screen()).browser().scripts();
        assertTrue(calls.get(calls.size() - 1).contains("\"lookup\":{\"name\":\"bob\",\"found\":true"));
        dev("dev_reset_me", "");
        // Resetting replaces the progress object with a new one that holds six dailies.
        assertNotSame(p, QuestManager.getProgress(alice.getUUID()));
        assertEquals(6, QuestManager.getProgress(alice.getUUID()).daily.size());
        // Writing a one-quest file and reloading must leave exactly one quest.
        Files.writeString(Path.of("config/oneblock/quests.json"),
                "[{\"id\":\"q\",\"stat\":\"kill\",\"group\":\"combat\",\"title\":\"Q\",\"qty\":1,\"diff\":\"facile\",\"xp\":1}]");
        dev("dev_reload", "");
        assertEquals(1, QuestManager.getQuests().size());
    }
}
