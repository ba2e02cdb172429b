/*
 * Checks that the admin reload command rereads the config files under config/oneblock while the
 * game keeps running. The test rewrites text in each file on disk, has a non-op player try the
 * reload first and then the op, and reads the new values back from the static config holders and
 * from what players see. The holograms file is edited too, to show that this reload leaves it
 * alone.
 */
package fr.garrinia.oneblock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import fr.garrinia.oneblock.config.DungeonConfig;
import fr.garrinia.oneblock.config.EventConfig;
import fr.garrinia.oneblock.config.RatingConfig;
import fr.garrinia.oneblock.config.SettingsConfig;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** /oneblock reload rereads every config file but the holograms, for admins only. */
class ReloadJobTest {
    /**
     * Replaces every occurrence in one config file. The assertion fails with the file name if the
     * expected text is absent, so a changed default file cannot turn an edit into a silent no-op.
     */
    static void edit(String file, String from, String to) throws Exception {
        Path p = Path.of("config/oneblock", file);
        String text = Files.readString(p);
        assertTrue(text.contains(from), file);
        Files.writeString(p, text.replace(from, to));
    }

    @Test
    void reloadAppliesEditedFilesWithoutRestart() throws Exception {
        Game game = new Game();
        game.run("join Alice op", "join Bob", "as Alice");
        edit("settings.json", "DEMO SERVER", "RELOADED");
        edit("settings.json", "\"fixedTime\": 500", "\"fixedTime\": 6000");
        edit("phases.json", "Plaines", "Prairie");
        edit("zones.json", "Boutique", "Magasin");
        edit("dungeons.json", "OMBREFER", "OMBRE");
        edit("rating.json", "Nombre de morts", "Morts");
        edit("events.json", "\"enabled\": false", "\"enabled\": true");
        edit("holograms.json", "SKYLARK", "OTHER");
        // The refused attempt must leave the static state as it was, which the next assertion
        // checks on the network name.
        assertTrue(game.run("as Bob", "/oneblock reload").contains("may not use 'oneblock'"));
        assertEquals("DEMO SERVER", SettingsConfig.networkName);
        String out = game.run("as Alice", "/oneblock reload");
        assertTrue(out.contains("Configurations rechargées"), out);
        var clock = game.host.server().registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("overworld")));
        // On reload the fixed time from settings is pushed to the overworld clock again, so its
        // total ticks read 6000 rather than the earlier 500.
        assertEquals(6000, game.host.server().clockManager().getTotalTicks(clock), "clock set again");
        assertEquals("RELOADED", SettingsConfig.networkName);
        assertEquals("Prairie", PhaseRegistry.getPhases().get(0).displayName());
        assertEquals("Magasin", ZoneManager.findZone("shop").name());
        assertEquals("OMBRE", DungeonConfig.getDungeons().get(0).name());
        assertEquals("Morts", RatingConfig.getCriteria().get(0).label());
        assertTrue(EventConfig.getEvent("advent").enabled);
        assertTrue(OneBlockMod.getActions().buildMenuState(game.player("Alice"))
                .toString().contains("\"theme\":\"noel\""), "players get the new state");
        assertFalse(game.run("/holo list", "tick 120").contains("OTHER"), "holograms have their own reload");
        assertTrue(game.run("tick 20", "render").contains("barre latérale : RELOADED"));
    }
}
