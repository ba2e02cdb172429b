/*
 * Checks how island cells are numbered in a spiral and how a world position is matched to the
 * island whose cell holds it. The first test walks the spiral ring by ring. For each index it
 * checks that the cell sits on its ring, is not reused, and is one step from the cell before. The
 * second test creates islands on a running game and probes their edges, the gaps between them,
 * deletion, the next index handed out, and a reload from the saved data.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.b.WorldData;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The spiral grid of island cells and the lookup of the island a position belongs to. */
class GridRuleTest {
    /**
     * Started once for the class and shared by both tests, so islands made in one test stay in the
     * manager.
     */
    static Game game;

    @BeforeAll static void start() { game = new Game(); }

    /**
     * Shifts only x and z and keeps the height, so a probe stays level with the origin it starts
     * from.
     */
    static BlockPos at(BlockPos o, int dx, int dz) { return new BlockPos(o.getX() + dx, o.getY(), o.getZ() + dz); }

    @Test
    void spiralFillsEachRingOnceStepByStepFromTheSpawnCell() {
        assertArrayEquals(new int[]{0, 0}, IslandManager.indexToGrid(0));
        assertArrayEquals(new int[]{1, 0}, IslandManager.indexToGrid(1));
        assertEquals(new BlockPos(-512, 100, 512), IslandManager.islandOrigin(4));
        Set<List<Integer>> seen = new HashSet<>();
        int[] prev = null;
        for (int ring = 0; ring <= 40; ring++) {
            // Ring r holds indices from (2r-1)² up to (2r+1)², end excluded: ring 1 is 1..8 and
            // ring 2 is 9..24. The ring-0 special case gives index 0 alone.
            for (int n = ring == 0 ? 0 : (2 * ring - 1) * (2 * ring - 1); n < (2 * ring + 1) * (2 * ring + 1); n++) {
                int[] g = IslandManager.indexToGrid(n);
                // The ring is the larger of |x| and |z|, so every cell of ring r lies on the
                // square border at that distance.
                assertEquals(ring, Math.max(Math.abs(g[0]), Math.abs(g[1])), "index " + n);
                assertTrue(seen.add(List.of(g[0], g[1])), "index " + n + " reuses a cell");
                // Consecutive indices differ by one step in x or z, never a diagonal or a jump.
                if (prev != null) assertEquals(1, Math.abs(g[0] - prev[0]) + Math.abs(g[1] - prev[1]), "index " + n);
                prev = g;
            }
        }
    }

    @Test
    void islandAtCoversHalfSizeAroundEachCentreAndNothingBetweenCells() {
        IslandManager m = OneBlockMod.getGame();
        List<WorldData.Island> isles = new ArrayList<>();
        for (int i = 0; i < 24; i++) isles.add(m.createIsland(UUID.randomUUID()));
        for (WorldData.Island isle : isles) {
            BlockPos o = m.originOf(isle);
            // Offsets of ±128 on each axis must all match, so an island owns a square 257 blocks
            // wide centred on its origin.
            for (int[] d : new int[][]{{0, 0}, {128, 128}, {-128, -128}, {128, -128}, {-128, 128}})
                assertSame(isle, m.islandAt(at(o, d[0], d[1])), "index " + isle.index + " " + d[0] + "," + d[1]);
            // Moving 129 out on either axis leaves the island. At (256, 256) from the centre no
            // island claims the point, so cells 512 apart leave a gap.
            for (int[] d : new int[][]{{129, 0}, {-129, 0}, {0, 129}, {0, -129}, {256, 256}})
                assertNull(m.islandAt(at(o, d[0], d[1])), "index " + isle.index + " " + d[0] + "," + d[1]);
        }
        // The spawn cell, index 0, holds no island. Islands are numbered from 1, and index 1 is
        // the cell at grid (1, 0), centred on (512, 100, 0).
        assertNull(m.islandAt(new BlockPos(0, 100, 0)));
        // 384 east of the eighth island's centre is 128 short of the next cell's centre, so the
        // ninth island lies one cell east and claims that point.
        assertSame(isles.get(8), m.islandAt(at(m.originOf(isles.get(7)), 384, 0)));
        // The lookup matches at height 5, far below the origin's 100.
        assertSame(isles.get(0), m.islandAt(new BlockPos(512, 5, 0)));

        BlockPos last = m.originOf(isles.get(23));
        // The deleted island's area stops matching. The next island gets index 25, not the freed
        // 24, so a deleted index is not handed out again.
        m.deleteIsland(isles.get(23).owner);
        assertNull(m.islandAt(last));
        assertEquals(25, m.createIsland(UUID.randomUUID()).index);
        m.save();
        // A new manager on the same server reads back what save wrote, so the owner found at the
        // fourth island's origin survives the reload.
        assertEquals(isles.get(3).owner, new IslandManager(game.host.server()).islandAt(m.originOf(isles.get(3))).owner);
    }
}
