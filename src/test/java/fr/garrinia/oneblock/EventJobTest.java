/*
 * Tests the advent calendar through admin commands and event_claim page actions. It checks coins,
 * gems, inventory items, the claims kept per player and the events.json file. The three tests
 * share one game and the advent event's mutable config, so the second test clears advent's claims
 * before it starts.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.garrinia.oneblock.config.EventConfig;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /event and the calendar claim, and the claim rules. */
class EventJobTest {
    static Game game;
    static ServerPlayer alice;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op", "/island", "/menu");
        alice = game.player("Alice");
    }

    /**
     * Sends event_claim with an "event:day" argument from the current player.
     */
    static String claim(String arg) {
        return game.run("page {\"a\":\"event_claim\",\"arg\":\"" + arg + "\"}");
    }

    /**
     * Totals the stack counts for one item path over every inventory slot, so stacks split across
     * slots add up.
     */
    static int count(String item) {
        int n = 0;
        for (int i = 0; i < alice.getInventory().getContainerSize(); i++) {
            ItemStack s = alice.getInventory().getItem(i);
            if (!s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(item)) n += s.getCount();
        }
        return n;
    }

    @Test
    void adminCommandsDriveTheCalendarAndAClaimPaysCoinsGemsAndItems() throws Exception {
        // Disabling first puts the calendar in a known state before it is enabled.
        game.run("/event disable advent");
        assertTrue(game.run("/event enable advent", "/event list").contains("advent §7- Calendrier de l'Avent §a[ACTIF]"));
        assertTrue(game.run("/event day advent 6").contains("Jour forcé : 6"));
        long coins = OneBlockMod.getGame().getCoins(alice.getUUID());
        long gems = OneBlockMod.getGame().getGems(alice.getUUID());
        int ingots = count("iron_ingot");
        String out = claim("advent:6"); // day 6: 110 coins, 5 gems, 3 iron ingots
        assertTrue(out.contains("Case §e6 §aouverte : §f110 coins · 5 gemmes · 3× iron ingot"), out);
        assertEquals(coins + 110, OneBlockMod.getGame().getCoins(alice.getUUID()));
        assertEquals(gems + 5, OneBlockMod.getGame().getGems(alice.getUUID()));
        assertEquals(ingots + 3, count("iron_ingot"));
        // One claim was made, so the reset reports one gift removed, and the forced day returns to
        // 0.
        assertTrue(game.run("/event reset advent").contains("1 cadeau(x) effacé(s)"));
        assertEquals(0, EventConfig.getEvent("advent").testDay);
        assertTrue(game.run("/event disable advent", "/event list").contains("[inactif]"));
        // The disable is written to events.json.
        assertTrue(Files.readString(Path.of("config/oneblock/events.json")).contains("\"enabled\": false"));
        assertTrue(game.run("/event enable nope").contains("Événement inconnu : nope"));
    }

    @Test
    void claimNeedsAnEnabledCalendarAnOpenDayAndGivesOneClaimPerDay() {
        // Starts with no advent claims, then forces day 5 and turns off missed days.
        OneBlockMod.getActions().removeEventClaims("advent");
        EventConfig.Event ev = EventConfig.getEvent("advent");
        ev.testDay = 5;
        ev.allowMissed = false;
        ev.enabled = false;
        assertTrue(claim("advent:5").contains("pas actif"));
        ev.enabled = true;
        ev.type = "quest";
        // A calendar of another type counts as inactive too.
        assertTrue(claim("advent:5").contains("pas actif"));
        ev.type = "calendar";
        assertTrue(claim("advent:6").contains("pas encore disponible"), "a day after today");
        assertTrue(claim("advent:0").contains("pas encore disponible"));
        // Day 4 is in the past and lost while allowMissed is false; it can be claimed once
        // allowMissed is true.
        assertTrue(claim("advent:4").contains("perdue"), "a missed day without allowMissed");
        assertTrue(claim("advent:5").contains("ouverte"));
        assertTrue(claim("advent:5").contains("déjà ouvert"));
        ev.allowMissed = true;
        assertTrue(claim("advent:4").contains("ouverte"));
        // With no reward, day 3 is refused and nothing is recorded, so once the reward is restored
        // the day can still be claimed.
        EventConfig.EventReward day3 = ev.rewards.remove(3);
        assertTrue(claim("advent:3").contains("Pas de récompense"));
        ev.rewards.put(3, day3);
        assertTrue(claim("advent:3").contains("ouverte"), "a day without reward is not consumed");
        ev.testDay = 30; // capped at maxDay 24
        assertTrue(claim("advent:25").contains("pas encore disponible"));
        assertTrue(claim("advent:24").contains("ouverte"));
        ev.testDay = 0;
        ev.month = LocalDate.now().getMonthValue() % 12 + 1; // out of its month: no day is open
        assertTrue(claim("advent:1").contains("pas encore disponible"));
        // Only the four successful claims are kept, in claim order.
        assertEquals(List.of("advent:5", "advent:4", "advent:3", "advent:24"),
                List.copyOf(OneBlockMod.getGame().data.claims.get(alice.getUUID())));
    }

    @Test
    void aCalendarLongerThan24DaysKeepsItsLaterDaysThroughTheFile() throws Exception {
        // Adds a 31-day event straight to the file, reloads, and forces day 30, past the 24 days
        // of advent.
        Path file = Path.of("config/oneblock/events.json");
        JsonObject events = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        events.add("long", JsonParser.parseString("{\"enabled\":true,\"maxDay\":31,\"rewards\":{\"30\":{\"coins\":7}}}"));
        Files.writeString(file, events.toString());
        game.run("/oneblock reload", "/event day long 30");
        assertTrue(claim("long:30").contains("ouverte"));
        // Disabling rewrites the file, and the reload that follows still gives maxDay 31.
        game.run("/event disable long", "/oneblock reload");
        assertEquals(31, EventConfig.getEvent("long").maxDay, "maxDay is saved too");
    }
}
