/*
 * Checks deposits of blocks from a player's inventory into their island's hotel store, through
 * /depot (held stack), /depot all (whole inventory) and the dev page actions. Each deposit adds to
 * the island's hotel count for that block and to the player's hotel:<block> and deposit stats. The
 * hourly cap is read from hotelWin and hotelCount on the player's progress, which the second test
 * sets directly to place the window.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import fr.garrinia.oneblock.b.WorldData.Island;
import fr.garrinia.oneblock.b.WorldData.PlayerProgress;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /depot, /depot all, dev_depot, dev_hotel_add, and the hourly cap of 3000. */
class HotelJobTest {
    static Game game;
    /**
     * Live objects fetched once. The tests read and set their fields directly rather than through
     * commands.
     */
    static ServerPlayer alice;
    static PlayerProgress p;
    static Island island;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island", "/dev");
        alice = game.player("Alice");
        p = QuestManager.getProgress(alice.getUUID());
        island = OneBlockMod.getGame().islandOf(alice.getUUID());
    }

    /**
     * Shrinking each of the 36 main slots by 1000 empties any stack, so each test starts with
     * known slots.
     */
    static void clearInventory() {
        for (int i = 0; i < 36; i++) alice.getInventory().getItem(i).shrink(1000);
    }

    @Test
    void depositsHandOrWholeInventoryOfPhaseBlocksOnly() {
        clearInventory();
        // Baselines are taken because both tests deposit into the same island and stats, in no
        // fixed order.
        long dirt = island.hotel.getOrDefault("dirt", 0L), deposit = p.stats.getOrDefault("deposit", 0L);
        assertTrue(game.run("/depot").contains("Rien à déposer"));
        game.run("give minecraft:dirt 10", "give minecraft:stone 5", "give minecraft:diamond 3");
        // Dirt went into slot 0, the held slot, so /depot takes only those 10.
        assertTrue(game.run("/depot").contains("✔ 10 bloc(s) déposé(s)"), "the hand only");
        // Stone is taken, but the diamond stays because only the phase's blocks are accepted.
        assertTrue(game.run("/depot all").contains("✔ 5 bloc(s) déposé(s)"), "not the diamond item");
        assertEquals(3, alice.getInventory().getItem(2).getCount());
        game.run("give minecraft:sand 4", "page {\"a\":\"dev_depot\",\"arg\":\"all\"}",
                "page {\"a\":\"dev_hotel_add\",\"arg\":\"dirt|5000\"}");
        // 10 dirt by hand plus 5000 added by dev_hotel_add gives 5010, above the hourly cap.
        assertEquals(dirt + 5010, island.hotel.get("dirt"), "dev_hotel_add has no cap");
        assertEquals(dirt + 5010, p.stats.get("hotel:dirt"));
        // 10 dirt + 5 stone + 4 sand + 5000 added = 5019, so dev_hotel_add also counts toward the
        // deposit stat.
        assertEquals(deposit + 5019, p.stats.get("deposit"));
    }

    @Test
    void atMost3000BlocksAnHourTheRestStaysUntilTheNextWindow() {
        clearInventory();
        // A window that opened just now with 2990 used leaves 10 blocks before the 3000 cap.
        p.hotelWin = System.currentTimeMillis();
        p.hotelCount = 2990;
        game.run("give minecraft:dirt 64", "give minecraft:sand 64");
        String out = game.run("/depot all");
        assertTrue(out.contains("✔ 10 bloc(s)") && out.contains("Limite atteinte : 3000 blocs par heure."), out);
        // Only 10 of the 64 dirt in slot 0 are taken, leaving 54. The sand in slot 1 is untouched
        // because the cap is reached first.
        assertEquals(54, alice.getInventory().getItem(0).getCount());
        assertEquals(64, alice.getInventory().getItem(1).getCount());
        out = game.run("/depot");
        assertTrue(out.contains("Limite atteinte") && !out.contains("✔"), out);
        // Setting the window start one millisecond past an hour ago opens a new window.
        p.hotelWin = System.currentTimeMillis() - 3_600_001L;
        assertTrue(game.run("/depot all").contains("✔ 118 bloc(s)"));
        // All 54 dirt and 64 sand go in, 118 in total, and the count restarts from 118 rather than
        // adding to 2990.
        assertEquals(118, p.hotelCount);
    }
}
