/*
 * Tests the config loaders against files in config/oneblock. It covers two cases: files deleted,
 * which are recreated with defaults, and files holding one good and one bad entry, where only the
 * bad one is dropped. Each test first deletes or rewrites all eight files, then runs every loader.
 * Because of that, neither test depends on what the other left on disk. Holograms are not reloaded
 * through a loader call: they go through the shared Game's "/holo reload" command, and "/holo
 * list" output is inspected.
 */
package fr.garrinia.oneblock.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import fr.garrinia.oneblock.Game;
import fr.garrinia.oneblock.PhaseRegistry;
import fr.garrinia.oneblock.QuestManager;
import fr.garrinia.oneblock.ZoneManager;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each config file: written with its defaults when missing, one bad entry skipped and the others kept. */
class ConfigFallbackTest {
    static final String[] FILES = {"settings.json", "phases.json", "zones.json", "dungeons.json", "rating.json",
            "events.json", "quests.json", "holograms.json"};
    /**
     * Shared by both tests; an op player named Alice joins once before any test so that the /holo
     * commands can be run.
     */
    static Game game;

    @BeforeAll
    static void start() {
        game = new Game();
        game.run("join Alice op");
    }

    static void write(String file, String json) throws Exception {
        // Single quotes become double quotes so the JSON can be written inside Java strings. As a
        // result, no value written this way can contain an apostrophe.
        Files.writeString(Path.of("config/oneblock", file), json.replace('\'', '"'));
    }

    /**
     * Reloads every config except holograms, which the tests reload with the /holo reload command.
     */
    static void loadAll() {
        SettingsConfig.load();
        PhaseRegistry.reloadPhases();
        ZoneManager.loadZones();
        DungeonConfig.reload();
        RatingConfig.load();
        EventConfig.load();
        QuestManager.loadQuests();
    }

    @Test
    void missingFilesAreWrittenWithTheDefaults() throws Exception {
        // Captured before the files are deleted, to show that a missing settings file is rewritten
        // from the values already in use rather than from fixed defaults.
        String name = SettingsConfig.networkName;
        for (String f : FILES) Files.deleteIfExists(Path.of("config/oneblock", f));
        loadAll();
        String holos = game.run("/holo reload", "/holo list");
        for (String f : FILES) assertTrue(Files.exists(Path.of("config/oneblock", f)), f);
        assertEquals(name, SettingsConfig.networkName, "settings fall back on the values in use");
        // Expected sizes of the built-in defaults: 8 phases, 8 zones, 4 dungeons, 3 rating
        // criteria, the single "advent" event and 27 quests.
        assertEquals(8, PhaseRegistry.getPhases().size());
        assertEquals(8, ZoneManager.getZones().size());
        assertEquals(4, DungeonConfig.getDungeons().size());
        assertEquals(3, RatingConfig.getCriteria().size());
        assertEquals(List.of("advent"), List.copyOf(EventConfig.getEvents().keySet()));
        assertEquals(27, QuestManager.getQuests().size());
        assertTrue(holos.contains("titre") && holos.contains("multi"), holos);
    }

    @Test
    void oneBadEntryIsSkippedAndTheOthersKept() throws Exception {
        // Every settings field is checked separately. subtitle is an object and season is not a
        // number, so both fall back to defaults. mobChance 0 comes back as 1, startCoins 900 is
        // kept, and clearWeather, which is absent, reads as true.
        write("settings.json", "{'networkName':'Net','subtitle':{},'season':'abc','mobChance':0,'startCoins':900}");
        // "nostart" has no start, so it is dropped. Within "first", the unknown minecraft:nope and
        // minecraft:sand with weight 0 are both removed, which leaves only dirt with weight 3.
        write("phases.json", "[{'id':'late','name':'Late','start':10,'blocks':{'minecraft:stone':5}},"
                + "{'id':'nostart','name':'N','blocks':{'minecraft:dirt':1}},"
                + "{'id':'first','name':'First','start':0,'blocks':{'minecraft:dirt':3,'minecraft:nope':4,'minecraft:sand':0}}]");
        // In each of the following files, the second entry is the bad one. Zone x is a word, the
        // dungeon mob has no image, the criterion lacks weight and thresholds, and the event
        // reward key "day3" is not a day number. The quest lacks most fields, and the hologram has
        // no z.
        write("zones.json", "[{'id':'z','name':'Z','x':1,'y':2},{'id':'bad','name':'B','x':'left','y':2}]");
        write("dungeons.json", "[{'id':'d','name':'D','mobs':[]},{'id':'e','name':'E','mobs':[{'name':'no image'}]}]");
        write("rating.json", "{'criteria':[{'id':'k','label':'K','better':'higher','weight':2,'s':9,'a':7,'b':5,'c':3},{'id':'x','label':'X'}]}");
        write("events.json", "{'ok':{'enabled':true,'rewards':{'2':{'coins':9,'items':[{'id':'minecraft:apple'}]}}},'bad':{'rewards':{'day3':{}}}}");
        write("quests.json", "[{'id':'q','stat':'kill','group':'combat','title':'Q','qty':1,'diff':'facile','xp':5},{'id':'r','stat':'kill'}]");
        write("holograms.json", "[{'id':'h','x':1,'y':2,'z':3,'lines':['a']},{'id':'noz','x':1,'y':2,'lines':[]}]");
        loadAll();
        assertEquals("Net", SettingsConfig.networkName);
        assertEquals("Survie OneBlock  ·  Saison 1", SettingsConfig.subtitle);
        assertEquals(1, SettingsConfig.season);
        assertEquals(1, SettingsConfig.mobChance);
        assertEquals(900, SettingsConfig.startCoins);
        assertTrue(SettingsConfig.clearWeather);
        assertTrue(Files.readString(Path.of("config/oneblock/settings.json")).contains("\"domain\""), "missing keys written back");
        List<PhaseRegistry.Phase> phases = PhaseRegistry.getPhases();
        // The order here comes from the start values (0 before 10), not from the order in the
        // file.
        assertEquals(List.of("first", "late"), phases.stream().map(PhaseRegistry.Phase::id).toList(), "sorted by start");
        assertEquals(List.of(new PhaseRegistry.Weighted(Blocks.DIRT, 3)), phases.get(0).blocks());
        // No mobs were given for this phase, so the expected list holds the zombie alone.
        assertEquals(List.of(EntityTypes.ZOMBIE), phases.get(0).mobs());
        // Fields absent from the file show up in the expected records as defaults, such as the ""
        // description and the 📍 icon for zone z.
        assertEquals(List.of(new ZoneManager.Zone("z", "Z", "", "📍", 1, 2)), ZoneManager.getZones());
        assertEquals(List.of(new DungeonConfig.Dungeon("d", "D", "#E8433A", "", "dg_d", List.of(), List.of(), 10)), DungeonConfig.getDungeons());
        assertEquals(List.of(new RatingConfig.RatingCriterion("k", "K", false, 2, 9, 7, 5, 3)), RatingConfig.getCriteria());
        assertEquals(List.of("ok"), List.copyOf(EventConfig.getEvents().keySet()));
        EventConfig.Event ok = EventConfig.getEvent("ok");
        assertEquals("calendar", ok.type);
        // The reward written under key "2" is looked up as day 2. Its item has no count, and is
        // described as 1×.
        assertEquals("9 coins · 1× apple", ok.rewards.get(2).describe());
        assertEquals(List.of(new QuestManager.Quest("q", "kill", "combat", "Q", 1, "facile", 5, 0, true)), QuestManager.getQuests());
        String holos = game.run("/holo reload", "/holo list");
        assertTrue(holos.contains("h §7(1, 2, 3) 1 ligne(s)") && !holos.contains("noz"), holos);
    }
}
