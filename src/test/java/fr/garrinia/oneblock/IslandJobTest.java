/*
 * Plays the island through host actions: creating it, breaking its one block, phase changes,
 * regrowth, and protection against other players. Each test joins its own players, so the tests
 * share one game without sharing islands. Blocks are read and set through the manager's level to
 * force cases, such as a stone that needs a tool or an air block that must be refilled.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.b.WorldData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The island, the one block and protection. */
class IslandJobTest {
    static Game game;

    @BeforeAll static void start() { game = new Game(); }


    @Test
    void firstIslandIsCreatedAndItsBlockReplaced() {
        // Alice's first /island prints the creation message. A "break" with no position counts one
        // break on her island.
        String out = game.run("join Alice op", "/island", "break");
        assertTrue(out.contains("L'île a été créée"), out);
        assertTrue(OneBlockMod.getGame().islandOf(game.player("Alice").getUUID()).broken == 1, out);
    }

    @Test
    void oneBlockDropsByToolCountsRegrowsByPhaseAndRefills() {
        game.run("join Eve", "/island");
        IslandManager m = OneBlockMod.getGame();
        WorldData.Island isle = m.islandOf(game.player("Eve").getUUID());
        BlockPos o = m.originOf(isle);
        var level = m.getLevel();
        // Forcing stone onto the one block makes a bare-hand break hit the wrong-tool case.
        level.setBlockAndUpdate(o, Blocks.STONE.defaultBlockState());
        String out = game.run("break");
        assertTrue(out.contains("Il te faut le bon outil"), out);
        // Even without the right tool the break is counted, the block is replaced, and the
        // oneblock:stone stat rises by one.
        assertEquals(1, isle.broken);
        assertFalse(level.getBlockState(o).isAir());
        assertEquals(1L, QuestManager.getProgress(game.player("Eve").getUUID()).stats.get("oneblock:stone"));
        PhaseRegistry.Phase next = PhaseRegistry.getPhases().get(1);
        // One break short of the second phase's start, so the next break enters that phase. That
        // break shows its title and plays the level-up sound.
        isle.broken = next.start() - 1;
        out = game.run("break");
        assertTrue(out.contains("[Eve] titre : ✦ " + next.displayName() + " ✦"), out);
        assertTrue(out.contains("son : minecraft:entity.player.levelup"), out);
        // An emptied one block is filled again within 20 ticks.
        level.setBlockAndUpdate(o, Blocks.AIR.defaultBlockState());
        game.run("tick 20");
        assertFalse(level.getBlockState(o).isAir());
    }

    @Test
    void strangersMayNotEditIslandsOrSpawnAndRespawnGoesHome() {
        // Finn owns an island. Gus has none and, having joined last, is the one acting in the next
        // actions.
        game.run("join Finn", "/island", "join Gus", "give dirt 4");
        BlockPos o = OneBlockMod.getGame().originOf(OneBlockMod.getGame().islandOf(game.player("Finn").getUUID()));
        String xyz = " " + o.getX() + " " + o.getY() + " " + o.getZ();
        String side = " " + (o.getX() + 2) + " " + o.getY() + " " + o.getZ();
        // Gus tries to break and use Finn's block, place beside it and near spawn, and spawn a
        // zombie near spawn. Each attempt is refused.
        String out = game.run("break" + xyz, "place" + side, "use" + xyz, "place 3 100 3", "mob zombie 5 100 5");
        assertTrue(out.contains("événement de casse en" + xyz + " annulé"), out);
        // The cancelled break does not count on Finn's island.
        assertEquals(0, OneBlockMod.getGame().islandOf(game.player("Finn").getUUID()).broken);
        assertTrue(out.contains("pose en" + side + " refusée") && out.contains("pose en 3 100 3 refusée"), out);
        assertTrue(out.contains("clic droit refusé") && out.contains("apparition de zombie refusée"), out);
        // A zombie may appear beside Finn's block, while the one near spawn was refused.
        assertTrue(game.run("mob zombie" + side).contains("zombie apparu"));
        // In creative mode Gus may place near spawn.
        assertTrue(game.run("creative on", "place 3 100 3").contains("bloc posé en 3 100 3"));
        // With no island, Gus respawns at spawn in the islands dimension. An owner respawns one
        // block above their island's origin.
        assertTrue(game.run("respawn").contains("Gus réapparaît en 0 100 0 (oneblock:islands)"));
        assertTrue(game.run("as Finn", "respawn").contains("Finn réapparaît en " + o.above()));
    }
}
