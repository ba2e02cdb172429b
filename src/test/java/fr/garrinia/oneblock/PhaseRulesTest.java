/*
 * Checks two phase rules: which phase a broken-block count falls in, and which phase comes next.
 * It also checks the weighted draw of the block a phase regrows. Starting a game loads the phase
 * list the tests read.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;

import fr.garrinia.oneblock.PhaseRegistry.Phase;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Phase choice by broken count, the next phase, and the weighted block draw. */
class PhaseRulesTest {
    @BeforeAll
    static void start() { new Game(); }

    @Test
    void phaseIsTheLastOneWhoseStartIsReachedAndNextPhaseFollowsTheOrder() {
        List<Phase> all = PhaseRegistry.getPhases();
        // Plains holds counts 0 to 299, and underground begins at 300.
        assertEquals("plains", PhaseRegistry.phaseForBroken(0).id());
        assertEquals("plains", PhaseRegistry.phaseForBroken(299).id());
        assertEquals("underground", PhaseRegistry.phaseForBroken(300).id());
        // At 1199 the count is still in snow, and any count past the last start falls in end.
        assertEquals("snow", PhaseRegistry.phaseForBroken(1199).id());
        assertEquals("end", PhaseRegistry.phaseForBroken(1_000_000).id());
        assertEquals("underground", PhaseRegistry.nextPhase(all.get(0)).id());
        assertEquals("end", PhaseRegistry.nextPhase(all.get(all.size() - 2)).id());
        // The last phase has no next phase, so this returns null.
        assertNull(PhaseRegistry.nextPhase(all.get(all.size() - 1)));
    }

    @Test
    void pickBlockWalksTheCumulativeWeights() {
        Phase plains = PhaseRegistry.getPhases().get(0); // grass 30, dirt 25, oak log 20, ... iron ore 2
        int[] bound = {0};
        int[] roll = {0};
        // This Random records the bound it is asked for and returns the chosen roll, so each draw
        // is fixed.
        Random fixed = new Random() {
            @Override public int nextInt(int b) { bound[0] = b; return roll[0]; }
        };
        // Rolls walk the running totals: grass covers 0–29, dirt 30–54 and oak log from 55. Coal
        // ore ends at 97, and iron ore's weight of 2 covers 98–99.
        Object[][] cases = {{0, Blocks.GRASS_BLOCK}, {29, Blocks.GRASS_BLOCK}, {30, Blocks.DIRT},
                {54, Blocks.DIRT}, {55, Blocks.OAK_LOG}, {97, Blocks.COAL_ORE}, {98, Blocks.IRON_ORE}, {99, Blocks.IRON_ORE}};
        for (Object[] c : cases) {
            roll[0] = (int) c[0];
            assertSame((Block) c[1], plains.pickBlock(fixed), "roll " + c[0]);
        }
        // A bound of 100 means the roll spans the sum of the plains weights.
        assertEquals(100, bound[0], "the draw covers the total weight");
    }
}
