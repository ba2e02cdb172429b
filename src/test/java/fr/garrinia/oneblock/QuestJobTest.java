/*
 * Checks quests and XP through game events, and the daily-set rules through QuestManager calls. It
 * covers the seeded draw, reroll tokens, the streak and its bonus, and the reward for finishing a
 * whole set. The tests share Alice's progress object p, and three of them change its salt and
 * redraw so each works on a fresh set. Fields such as lastDay, streak, tokens and done are set
 * directly to put the rules into each case.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import fr.garrinia.oneblock.QuestManager.Quest;
import fr.garrinia.oneblock.b.WorldData.DailyTask;
import fr.garrinia.oneblock.b.WorldData.PlayerProgress;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Quests and XP, and the rules of the daily draw, reroll, streak and all-done bonus. */
class QuestJobTest {
    static Game game;
    static ServerPlayer alice;
    /**
     * A live object. Writing its fields here changes Alice's progress in the game.
     */
    static PlayerProgress p;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island");
        alice = game.player("Alice");
        p = QuestManager.getProgress(alice.getUUID());
    }

    /**
     * Finds the quest definition by the id stored in that daily slot.
     */
    static Quest quest(PlayerProgress pp, int slot) { return QuestManager.findQuest(pp.daily.get(slot).id); }

    /**
     * Adds the quest's whole quantity to its stat in one call, which finishes the quest in that
     * slot.
     */
    static void complete(int slot) { QuestManager.addStat(alice, quest(p, slot).qty(), quest(p, slot).stat()); }

    @Test
    void gameEventsAdvanceTheQuestsAndAFinishedQuestPaysXp() {
        // Alice's first draw holds six quests. They are replaced by four known ids so each event
        // below meets a known slot.
        assertEquals(6, p.daily.size());
        p.daily = new ArrayList<>();
        for (String id : List.of("kill_3", "craft_chest", "break_50", "play_30")) {
            DailyTask t = new DailyTask();
            t.id = id;
            p.daily.add(t);
        }
        long xp = p.xp;
        // The third zombie kill finishes "kill_3". XP is paid and a notification is sent.
        String out = game.run("kill minecraft:zombie", "kill minecraft:zombie", "kill minecraft:zombie");
        assertTrue(out.contains("Quête terminée §7: §fVaincre 3 créatures §a+"), out);
        assertTrue(out.contains("NotifyPayload[title=✔ Quête terminée"), out);
        assertTrue(p.xp > xp);
        assertTrue(game.run("craft minecraft:chest 2").contains("Fabriquer 2 coffres"));
        // One break moves slot 2 by one. 1200 ticks, one minute, moves the play quest by one.
        game.run("break", "tick 1200");
        assertEquals(1, p.daily.get(2).p);
        assertEquals(1, p.daily.get(3).p, "a minute of play");
        assertEquals(3L, p.stats.get("kill:zombie"));
        assertEquals(1L, p.stats.get("oneblock:grass_block"));
        // The world data file exists after these ticks, written by an autosave.
        assertTrue(Files.exists(Path.of("world/oneblock.json")), "autosave");
    }

    @Test
    void dailyDrawIsSixSeededQuestsOneSocialOrDungeonThenHardMediumMediumEasyEasy() {
        List<String> slots = List.of("difficile", "moyen", "moyen", "facile", "facile");
        UUID id = UUID.randomUUID();
        // With 300 broken the island is in the second phase, so quests with gate 1 may be drawn.
        OneBlockMod.getGame().createIsland(id).broken = 300; // phase 1: gate 1 quests join the pool
        PlayerProgress pp = new PlayerProgress();
        boolean gated = false;
        Set<List<String>> draws = new HashSet<>();
        // Forty salts give forty draws for the same player and day.
        for (int salt = 0; salt < 40; salt++) {
            pp.salt = salt;
            QuestManager.rollDaily(id, pp);
            List<Quest> set = new ArrayList<>();
            for (int i = 0; i < pp.daily.size(); i++) set.add(quest(pp, i));
            assertEquals(6, set.size());
            // Slot 0 is always social or dungeon. Slots 1–5 follow the difficulty order in the
            // list above.
            assertTrue(Set.of("dungeon", "social").contains(set.get(0).group()), set.toString());
            Set<String> stats = new HashSet<>();
            for (int i = 0; i < 6; i++) {
                if (i > 0) assertEquals(slots.get(i - 1), set.get(i).difficulty(), set.toString());
                assertTrue(set.get(i).gate() <= 1);
                gated |= set.get(i).gate() == 1;
                stats.add(set.get(i).stat());
            }
            // No two quests in a set track the same stat.
            assertEquals(6, stats.size(), "distinct stats " + set);
            List<String> ids = pp.daily.stream().map(t -> t.id).toList();
            draws.add(ids);
            // Drawing again with the same player, day and salt gives the same six ids.
            QuestManager.rollDaily(id, pp);
            assertEquals(ids, pp.daily.stream().map(t -> t.id).toList(), "same player, day and salt");
        }
        assertTrue(gated);
        // More than ten distinct draws out of forty shows that the salt changes the draw.
        assertTrue(draws.size() > 10, "the salt changes the draw");
    }

    @Test
    void rerollSpendsATokenForAQuestOfTheSameDifficultyOnAnUnusedStat() {
        // A new salt gives a fresh set, since other tests change p as well.
        p.salt++;
        QuestManager.rollDaily(alice.getUUID(), p);
        p.tokens = 1;
        Set<String> stats = new HashSet<>();
        for (int i = 0; i < 6; i++) stats.add(quest(p, i).stat());
        Quest old = quest(p, 2);
        // The reroll keeps the slot's difficulty, picks a stat not already in the set and spends
        // the only token.
        assertTrue(QuestManager.rerollQuest(alice, 2, false));
        assertEquals(old.difficulty(), quest(p, 2).difficulty());
        assertFalse(stats.contains(quest(p, 2).stat()));
        assertEquals(0, p.tokens);
        String before = p.daily.get(3).id;
        // Without a token the reroll fails and the slot is unchanged. The free reroll needs no
        // token.
        assertFalse(QuestManager.rerollQuest(alice, 3, false), "no token left");
        assertEquals(before, p.daily.get(3).id);
        assertTrue(QuestManager.rerollQuest(alice, 3, true), "free reroll");
        p.daily.get(4).done = true;
        // A finished quest cannot be rerolled, and slot 6 is outside the six slots.
        assertFalse(QuestManager.rerollQuest(alice, 4, true), "a finished quest stays");
        assertFalse(QuestManager.rerollQuest(alice, 6, true));
    }

    @Test
    void streakGrowsAfterYesterdayRestartsAfterAGapAndTheFullSetPaysOnce() {
        p.salt++;
        QuestManager.rollDaily(alice.getUUID(), p);
        LocalDate today = LocalDate.parse(QuestManager.today());
        // Last active yesterday with a streak of 4, so the first completion today makes it 5.
        p.lastDay = today.minusDays(1).toString();
        p.streak = 4;
        p.tokens = 0;
        long xp = p.xp;
        complete(0);
        assertEquals(5, p.streak);
        // 5% per streak day: for 5 days, a 40-XP quest pays 40 × 125 / 100 = 50, in integer
        // arithmetic.
        assertEquals(xp + quest(p, 0).xp() * 125 / 100, p.xp, "+25% for a 5-day streak");
        for (int i = 1; i < 5; i++) complete(i);
        assertFalse(p.allBonus);
        xp = p.xp;
        complete(5);
        // Finishing the sixth quest adds a flat 100 XP and one token on top of the streak-raised
        // reward.
        assertEquals(xp + quest(p, 5).xp() * 125 / 100 + 100, p.xp, "all-done bonus");
        assertEquals(1, p.tokens);
        assertEquals(5, p.streak, "one step a day");
        // Undoing and redoing a quest pays no second bonus, because allBonus is already set.
        // daily_full stays at 1.
        p.daily.get(0).done = false;
        p.daily.get(0).p = 0;
        complete(0);
        assertEquals(1, p.tokens, "the bonus is paid once a set");
        assertEquals(1L, p.stats.get("daily_full"));
        p.streak = 20;
        // A streak of 20 counts as 10 days: 10 × 5 = 50.
        assertEquals(50, QuestManager.streakBonus(p), "capped at 10 days");
        // A gap of two days makes the current streak 0, and the next completion starts it again at
        // 1.
        p.lastDay = today.minusDays(2).toString();
        assertEquals(0, QuestManager.currentStreak(p));
        p.salt++;
        QuestManager.rollDaily(alice.getUUID(), p);
        complete(0);
        assertEquals(1, p.streak);
    }
}
