/*
 * Checks the achievement catalog three ways. It drives kills and dashboard actions in a scripted
 * game, and it checks a table of which ids count as wired. It also calls the award, grant and
 * revoke methods directly on a bare progress record and on a random offline UUID. Alice joins as
 * an operator, so the /dev dashboard and its grant actions are open to her.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.UUID;

import fr.garrinia.oneblock.b.WorldData.PlayerProgress;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Achievements from stats, grant and revoke from the dashboard, wiring and unlock rules. */
class AchievementJobTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island");
    }

    @Test
    void statsUnlockWithMessageNotificationAndSoundAndTheDashboardGrantsAndRevokes() {
        ServerPlayer alice = game.player("Alice");
        PlayerProgress p = QuestManager.getProgress(alice.getUUID());
        String out = "";
        // Only the output of the last run is kept and checked, the run whose tenth kill reaches
        // the kill:10 target.
        for (int i = 0; i < 10; i++) out = game.run("kill minecraft:cow");
        assertTrue(out.contains("Succès débloqué §r§ePremière chasse §7— Vaincre 10 créatures."), out);
        assertTrue(out.contains("NotifyPayload[title=🏆 Succès, body=Première chasse]"), out);
        assertTrue(out.contains("son : minecraft:ui.toast.challenge_complete"), out);
        assertTrue(p.ach.containsKey("kill:10"));
        // /dev opens the dashboard, and its actions then arrive as page JSON that grants the event
        // achievement by id.
        out = game.run("/dev", "page {\"a\":\"dev_ach_grant\",\"arg\":\"event:noel-2026\"}");
        assertTrue(out.contains("Succès débloqué §r§eNoël 2026"), out);
        assertTrue(p.ach.containsKey("event:noel-2026"));
        game.run("page {\"a\":\"dev_ach_revoke\",\"arg\":\"event:noel-2026\"}");
        assertFalse(p.ach.containsKey("event:noel-2026"));
    }

    @Test
    void onlyStatsTheModRecordsAreWiredAndManualOnesAlwaysAre() {
        // Expected wiring per id; the event id, which is only ever granted by hand, is expected to
        // be wired too.
        Map<String, Boolean> wired = Map.ofEntries(Map.entry("oneblock:100", true), Map.entry("kill:zombie:50", true),
                Map.entry("craft:chest:10", true), Map.entry("dungeon:1", true), Map.entry("dungeon:ombrefer:10", true),
                Map.entry("dungeon:nodeath:1", false), Map.entry("dm:1", true), Map.entry("visit:1", true),
                Map.entry("play:60", true), Map.entry("hotel:dirt:100", true), Map.entry("deposit:100", true),
                Map.entry("phase:underground", true), Map.entry("quests:1", true), Map.entry("streak:3", true),
                Map.entry("dailyfull:1", true), Map.entry("harvest:100", false), Map.entry("zone:mine:1", false),
                Map.entry("dim:end:1", false), Map.entry("fish:cod:50", false), Map.entry("place:tall:32", false),
                Map.entry("challenge:ironman:400", false), Map.entry("event:noel-2026", true));
        // Each id is passed as the assertion message, so a failure names the entry that broke.
        wired.forEach((id, w) -> assertEquals(w, AchievementCatalog.isWired(AchievementCatalog.findById(id)), id));
    }

    @Test
    void automaticOnesUnlockAtTheirTargetEvenOfflineAndManualOnesOnlyByGrant() {
        PlayerProgress p = new PlayerProgress();
        p.stats.put("kill", 9L);
        p.stats.put("phase", 1L);
        // A null player is passed, so awarding must work on progress alone; kill 9 leaves kill:10
        // locked, while phase 1 already unlocks phase:underground but not phase:snow.
        AchievementCatalog.awardUnlocked(null, p);
        assertFalse(p.ach.containsKey("kill:10"));
        assertTrue(p.ach.containsKey("phase:underground"));
        assertFalse(p.ach.containsKey("phase:snow"));
        p.stats.put("kill", 10L);
        AchievementCatalog.awardUnlocked(null, p);
        assertTrue(p.ach.containsKey("kill:10"));
        assertFalse(p.ach.containsKey("kill:100"));
        // None of the ids awarded from stats is a manual one.
        assertTrue(p.ach.keySet().stream().noneMatch(id -> AchievementCatalog.findById(id).manual()));
        UUID offline = UUID.randomUUID();
        // Grant and revoke report whether they changed anything: a second grant, an unknown id and
        // a second revoke each return false.
        assertTrue(AchievementCatalog.grant(offline, "season:s1-top10"));
        assertFalse(AchievementCatalog.grant(offline, "season:s1-top10"), "already held");
        assertFalse(AchievementCatalog.grant(offline, "no:such"));
        assertTrue(AchievementCatalog.revoke(offline, "season:s1-top10"));
        assertFalse(AchievementCatalog.revoke(offline, "season:s1-top10"));
    }
}
