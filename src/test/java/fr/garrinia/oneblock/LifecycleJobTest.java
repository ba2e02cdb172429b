/*
 * Follows the server lifecycle through host actions. Order matters: the second test stops the
 * server and clears the game, so it has to run last. The first test covers what login sets up,
 * from the spawn position and stored name to the menu page, screen and scoreboard team, and what
 * logout removes. The second covers what start built (config files, quests, spawn platform, rules,
 * hologram respawn) and that stop saves unsaved data.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.DisplaySlot;
import org.junit.jupiter.api.*;

/** Server start and stop, login and logout. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LifecycleJobTest {
    static Game game;

    @BeforeAll static void start() { game = new Game(); }

    @Test @Order(1)
    void loginPlacesAtSpawnSetsTeamOpensMenuAndLogoutForgetsBoth() {
        // The render action makes the client report its current screen.
        String out = game.run("join Alice", "render");
        ServerPlayer alice = game.player("Alice");
        assertEquals(IslandManager.DIMENSION, alice.level().dimension());
        assertEquals(new BlockPos(0, 100, 0), alice.blockPosition());
        // Login records the player's name by UUID in the world data.
        assertEquals("Alice", OneBlockMod.getGame().data.names.get(alice.getUUID()));
        assertTrue(out.contains("[Alice] paquet oneblock:event : ClientEventPayload[pageData=<!DOCTYPE html>"), out);
        assertTrue(out.contains("écran : BrowserScreen"), out);
        var board = game.host.server().getScoreboard();
        // Each player gets a team named ob_ plus their name. It is removed on quit and the page is
        // sent again on the next join.
        assertEquals("ob_Alice", board.getPlayersTeam("Alice").getName());
        game.run("quit");
        assertNull(board.getPlayerTeam("ob_Alice"));
        assertTrue(game.run("join Alice").contains("[Alice] paquet oneblock:event"));
    }

    @Test @Order(2)
    void startLoadsConfigsBuildsSpawnFreezesClockRespawnsHologramsAndStopSaves() throws java.io.IOException {
        for (String f : new String[]{"settings", "phases", "zones", "dungeons", "rating", "events", "quests", "holograms"})
            assertTrue(Files.exists(Path.of("config/oneblock", f + ".json")), f);
        assertFalse(QuestManager.getQuests().isEmpty());
        // Start builds the spawn platform, with a sea lantern under the spawn point.
        assertEquals(Blocks.SEA_LANTERN, OneBlockMod.getGame().getLevel().getBlockState(new BlockPos(0, 99, 0)).getBlock());
        var server = game.host.server();
        assertEquals("ob_health", server.getScoreboard().getDisplayObjective(DisplaySlot.BELOW_NAME).getName());
        // Start stops the day cycle and sets clear weather.
        assertEquals("false", server.gameRules.get("advance_time"));
        assertEquals("clear", server.weather);
        // Holograms are summoned on the 100th tick: nothing after 99 ticks, the summon after one
        // more.
        assertFalse(game.run("tick 99").contains("summon"));
        assertTrue(game.run("tick 1").contains("run summon minecraft:text_display"));
        // A warp added only in memory must reach world/oneblock.json through the save that stop
        // performs.
        OneBlockMod.getGame().data.warps.put("unsaved_warp", new double[]{1, 2, 3});
        game.run("stop");
        assertNull(OneBlockMod.getGame());
        assertTrue(Files.readString(Path.of("world/oneblock.json")).contains("unsaved_warp"));
    }
}
