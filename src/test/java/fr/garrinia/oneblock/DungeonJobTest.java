/*
 * Exercises dungeon warps, run records, the rating and the party HUD in one scripted game. It then
 * tests RatingCriterion and RatingConfig directly with fixed values. dungeonState reads the JSON
 * the menu receives and returns the entry for one dungeon id, or null if there is none.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import fr.garrinia.oneblock.config.RatingConfig;
import fr.garrinia.oneblock.config.RatingConfig.RatingCriterion;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Dungeon warps, pick, records, rating, menu stats, party HUD, and the rating rules. */
class DungeonJobTest {
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island");
    }

    static JsonObject dungeonState(String id) {
        ServerPlayer alice = game.player("Alice");
        for (var d : OneBlockMod.getActions().buildMenuState(alice).getAsJsonArray("dungeons"))
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
        return null;
    }

    @Test
    void warpPickRecordRatingAndPartyHud() {
        // Without a warp the pick is refused; once dungeon_ombrefer is set, the menu state shows
        // the dungeon open and the pick moves Alice.
        assertTrue(game.run("/menu", "page {\"a\":\"dungeon_pick\",\"arg\":\"ombrefer\"}").contains("OMBREFER §7ouvre bientôt"));
        game.run("/setwarp dungeon_ombrefer", "tp 0.5 100 0.5", "/menu");
        assertTrue(dungeonState("ombrefer").get("open").getAsBoolean());
        assertTrue(game.run("page {\"a\":\"dungeon_pick\",\"arg\":\"ombrefer\"}").contains("Tu entres dans §eOMBREFER"));
        assertEquals(512.5, game.player("Alice").getX(), 0.01);
        // The three numbers 0, 50, 40 rate S, and 6, 0, 200 rate D.
        assertTrue(game.run("/dungeonrecord Alice ombrefer 0 50 40").contains("Expédition enregistrée : rang §eS"));
        assertTrue(game.run("/dungeonrecord Alice ombrefer 6 0 200").contains("rang §eD"));
        JsonObject stats = dungeonState("ombrefer").getAsJsonObject("stats");
        // After two runs, best is 4, the S grade, and avgRank 2 is the mean of 4 and 0.
        assertEquals(2, stats.get("runs").getAsInt());
        assertEquals(4, stats.get("best").getAsInt());
        assertEquals(2, stats.get("avgRank").getAsInt());
        assertTrue(game.run("/dungeonrecord Nobody ombrefer 0 0 0").contains("Joueur hors-ligne."));
        assertTrue(game.run("/rating 2 50 120").contains("Note obtenue : §e§lB"));
        game.run("join Bob", "as Alice", "/party create", "/party invite Bob", "as Bob", "/party accept", "as Alice");
        // After 20 ticks the rendered HUD lists both party members at 20 / 20 health, along with
        // the dungeon name.
        String hud = game.run("tick 20", "render");
        assertTrue(hud.contains("oneblock:team : 0 | Alice | 20 / 20 | 0 | Bob | 20 / 20"), hud);
        assertTrue(hud.contains("| OMBREFER |"), hud);
    }

    @Test
    void gradesCountThresholdsInclusivelyInTheirDirection() {
        // Lower is better here, and the thresholds run S, A, B, C: 2 is over A's 1 but within B's
        // 3, so it grades 2, while 6 exceeds C's 5 and grades 0.
        RatingCriterion deaths = new RatingCriterion("deaths", "", true, 40, 0, 1, 3, 5);
        // Higher is better here: 49 misses S's 50 but meets A's 40 and grades 3, while 14 falls
        // below C's 15 and grades 0.
        RatingCriterion jars = new RatingCriterion("jars", "", false, 20, 50, 40, 30, 15);
        double[] deathValues = {0, 1, 2, 3, 5, 6};
        int[] deathGrades = {4, 3, 2, 2, 1, 0};
        double[] jarValues = {60, 50, 49, 40, 30, 15, 14};
        int[] jarGrades = {4, 4, 3, 3, 2, 1, 0};
        for (int i = 0; i < deathValues.length; i++) assertEquals(deathGrades[i], deaths.gradeFor(deathValues[i]), "deaths " + deathValues[i]);
        for (int i = 0; i < jarValues.length; i++) assertEquals(jarGrades[i], jars.gradeFor(jarValues[i]), "jars " + jarValues[i]);
    }

    @Test
    void scoreIsTheWeightedMeanOfGradesRoundedWithMissingValuesAsD() {
        // The comments below imply weights of 40 for deaths, 20 for jars and 40 for time, summing
        // to 100, so a missing criterion adds grade 0 on its weight.
        Map<String, Double> v = new HashMap<>();
        assertEquals(0, RatingConfig.computeScore(v), "nothing measured");
        v.put("deaths", 0d); // S on weight 40, the others missing: 160/100 = 1.6
        assertEquals(2, RatingConfig.computeScore(v));
        v.clear();
        v.put("jars", 60d); // S on weight 20: 80/100 = 0.8
        assertEquals(1, RatingConfig.computeScore(v));
        v.put("deaths", 1d); // + A on 40: 200/100
        v.put("time", 101d); // + C on 40: 240/100 = 2.4
        assertEquals(2, RatingConfig.computeScore(v));
        v.put("time", 70d); // A: 320/100 = 3.2
        // 3.2 rounds to 3, which computeGrade names A.
        assertEquals("A", RatingConfig.computeGrade(v));
        v.put("unknown", 0d);
        assertEquals(3, RatingConfig.computeScore(v), "a value that is no criterion is ignored");
    }
}
