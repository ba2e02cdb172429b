/*
 * Keeps the list of OneBlock phases: each phase has a starting break count, weighted blocks and
 * possible mobs. The list loads lazily from phases.json through ConfigFiles and falls back to the
 * built-in defaults, which are then written back to that file. The loaded list is sorted by start
 * and kept as an unmodifiable static list. phaseForBroken and nextPhase rely on that ascending
 * order, and pickBlock draws a block within one phase.
 */
package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import fr.garrinia.oneblock.config.ConfigFiles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Registre des phases de l'OneBlock (valeurs par défaut + chargement/sauvegarde JSON des phases.json custom). */
public final class PhaseRegistry {
    private static final String PHASES_FILE = "phases.json";

    /** Bloc avec son poids de tirage dans une phase. */
    public record Weighted(Block block, int weight) {}

    /** Une phase : nombre de casses de départ, blocs pondérés et mobs potentiels. */
    public record Phase(String id, String displayName, int start, List<Weighted> blocks, List<EntityType<?>> mobs) {
        /**
         * Draws a value in [0, total) and subtracts each weight in turn until it goes negative.
         * With the plains weights (total 100), a roll of 40 drops to 10 after grass and to -15
         * after dirt, so dirt is chosen. parsePhase only admits non-empty lists with positive
         * weights, so total is at least 1 and nextInt never gets zero.
         */
        public Block pickBlock(Random rng) {
            int total = 0;
            for (Weighted wb : blocks) total += wb.weight();
            int roll = rng.nextInt(total);
            for (Weighted wb : blocks) {
                roll -= wb.weight();
                if (roll < 0) return wb.block();
            }
            return blocks.get(0).block();
        }
    }

    /**
     * Null until the first getPhases call, then replaced as a whole by each reloadPhases call. All
     * reads go through the synchronized accessors.
     */
    private static List<Phase> phases;

    private static Weighted w(Block block, int weight) {
        return new Weighted(block, weight);
    }

    /** Phases par défaut, écrites dans phases.json lorsqu'aucune phase valide n'y est lue. */
    private static List<Phase> defaultPhases() {
        // Already in ascending start order, with the first phase at 0, so any break count maps to
        // a phase even before sorting.
        return List.of(
                new Phase("plains", "Plaines", 0,
                        List.of(
                                w(Blocks.GRASS_BLOCK, 30), w(Blocks.DIRT, 25), w(Blocks.OAK_LOG, 20),
                                w(Blocks.OAK_LEAVES, 10), w(Blocks.SAND, 5), w(Blocks.COBBLESTONE, 5),
                                w(Blocks.COAL_ORE, 3), w(Blocks.IRON_ORE, 2)),
                        List.of(EntityTypes.SHEEP, EntityTypes.COW, EntityTypes.PIG, EntityTypes.CHICKEN)),

                new Phase("underground", "Souterrain", 300,
                        List.of(
                                w(Blocks.STONE, 35), w(Blocks.COBBLESTONE, 15), w(Blocks.GRAVEL, 10),
                                w(Blocks.COAL_ORE, 10), w(Blocks.IRON_ORE, 10), w(Blocks.COPPER_ORE, 8),
                                w(Blocks.REDSTONE_ORE, 5), w(Blocks.GOLD_ORE, 4), w(Blocks.LAPIS_ORE, 3),
                                w(Blocks.DIAMOND_ORE, 1)),
                        List.of(EntityTypes.ZOMBIE, EntityTypes.SKELETON, EntityTypes.SPIDER)),

                new Phase("snow", "Toundra enneigée", 700,
                        List.of(
                                w(Blocks.SNOW_BLOCK, 30), w(Blocks.ICE, 15), w(Blocks.PACKED_ICE, 8),
                                w(Blocks.SPRUCE_LOG, 20), w(Blocks.SPRUCE_LEAVES, 10), w(Blocks.STONE, 10),
                                w(Blocks.DIAMOND_ORE, 1)),
                        List.of(EntityTypes.POLAR_BEAR, EntityTypes.STRAY, EntityTypes.WOLF)),

                new Phase("ocean", "Océan", 1200,
                        List.of(
                                w(Blocks.SAND, 25), w(Blocks.PRISMARINE, 10), w(Blocks.PRISMARINE_BRICKS, 5),
                                w(Blocks.SEA_LANTERN, 2), w(Blocks.CLAY, 12), w(Blocks.BRAIN_CORAL_BLOCK, 5),
                                w(Blocks.TUBE_CORAL_BLOCK, 5), w(Blocks.GRAVEL, 10), w(Blocks.SPONGE, 1)),
                        List.of(EntityTypes.SQUID, EntityTypes.COD, EntityTypes.DROWNED)),

                new Phase("jungle", "Jungle", 1800,
                        List.of(
                                w(Blocks.JUNGLE_LOG, 25), w(Blocks.JUNGLE_LEAVES, 20), w(Blocks.MOSS_BLOCK, 10),
                                w(Blocks.MUD, 8), w(Blocks.BAMBOO_BLOCK, 8), w(Blocks.MELON, 5),
                                w(Blocks.EMERALD_ORE, 1)),
                        List.of(EntityTypes.PARROT, EntityTypes.OCELOT, EntityTypes.PANDA)),

                new Phase("desert", "Désert", 2500,
                        List.of(
                                w(Blocks.SAND, 30), w(Blocks.SANDSTONE, 25), w(Blocks.RED_SAND, 8),
                                w(Blocks.CACTUS, 5), w(Blocks.TERRACOTTA, 10), w(Blocks.GOLD_ORE, 3),
                                w(Blocks.TNT, 1)),
                        List.of(EntityTypes.HUSK, EntityTypes.CAMEL, EntityTypes.RABBIT)),

                new Phase("nether", "Nether", 3300,
                        List.of(
                                w(Blocks.NETHERRACK, 35), w(Blocks.SOUL_SAND, 10), w(Blocks.NETHER_QUARTZ_ORE, 8),
                                w(Blocks.GLOWSTONE, 5), w(Blocks.NETHER_GOLD_ORE, 6), w(Blocks.BLACKSTONE, 10),
                                w(Blocks.MAGMA_BLOCK, 5), w(Blocks.ANCIENT_DEBRIS, 1)),
                        List.of(EntityTypes.ZOMBIFIED_PIGLIN, EntityTypes.MAGMA_CUBE, EntityTypes.BLAZE)),

                new Phase("end", "L'End", 4300,
                        List.of(
                                w(Blocks.END_STONE, 45), w(Blocks.PURPUR_BLOCK, 15), w(Blocks.OBSIDIAN, 10),
                                w(Blocks.END_STONE_BRICKS, 10), w(Blocks.CHORUS_FLOWER, 2)),
                        List.of(EntityTypes.ENDERMAN, EntityTypes.ENDERMITE))
        );
    }

    /**
     * The first call triggers the load. Later calls return the cached list until reloadPhases is
     * called again.
     */
    public static synchronized List<Phase> getPhases() {
        if (phases == null) reloadPhases();
        return phases;
    }

    /** (Re)charge les phases depuis phases.json, réécrit avec les défauts s'il n'en contient aucune valide. */
    public static synchronized void reloadPhases() {
        List<Phase> loaded = new ArrayList<>();
        JsonElement root = ConfigFiles.readJson(PHASES_FILE);
        // A missing file, unreadable JSON or a root that is not an array leaves loaded empty,
        // which leads to the defaults below.
        if (root != null && root.isJsonArray()) {
            for (JsonElement el : root.getAsJsonArray()) {
                try {
                    // A bad element is skipped and logged on its own, so one broken entry does not
                    // reject the whole file. Examples are a non-object value, missing keys or no
                    // valid block.
                    loaded.add(parsePhase(el.getAsJsonObject()));
                } catch (RuntimeException e) {
                    ConfigFiles.LOGGER.warn("[OneBlock] Phase ignorée dans {} : {} ({})", PHASES_FILE, el, e.getMessage());
                }
            }
            // Sorting by start is what phaseForBroken and nextPhase depend on. The sort is stable,
            // so phases with equal starts keep their file order.
            loaded.sort(Comparator.comparingInt(Phase::start));
        }
        // This also runs when the file is a valid array but every phase in it was rejected, so
        // that file is overwritten with the defaults.
        if (loaded.isEmpty()) {
            loaded = new ArrayList<>(defaultPhases());
            ConfigFiles.writeJson(PHASES_FILE, toJson(loaded));
        }
        // The copy is unmodifiable, so callers of getPhases cannot change the shared list.
        phases = List.copyOf(loaded);
    }

    private static Phase parsePhase(JsonObject obj) {
        List<Weighted> blocks = new ArrayList<>();
        // A missing "blocks" object makes entrySet fail, and the caller then skips the whole
        // phase.
        for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("blocks").entrySet()) {
            Identifier id = Identifier.parse(entry.getKey());
            // This registry returns air for an unknown id, which is why air doubles as the
            // "unknown block" test below.
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            // A non-numeric weight throws and drops the whole phase, whereas a zero or negative
            // weight only drops this block.
            int weight = entry.getValue().getAsInt();
            if (block == Blocks.AIR || weight <= 0) {
                ConfigFiles.LOGGER.warn("[OneBlock] Bloc inconnu ou poids nul ignoré : {}", entry.getKey());
                continue;
            }
            blocks.add(new Weighted(block, weight));
        }
        // An empty block list would make pickBlock call nextInt(0), so the phase is rejected here
        // instead.
        if (blocks.isEmpty()) throw new IllegalArgumentException("aucun bloc valide");

        List<EntityType<?>> mobs = new ArrayList<>();
        if (obj.has("mobs")) {
            for (JsonElement el : obj.getAsJsonArray("mobs")) {
                Identifier id = Identifier.parse(el.getAsString());
                // Unknown mob ids are dropped silently, unlike unknown blocks, which are logged.
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                if (type != null) mobs.add(type);
            }
        }
        // Zombie is the fallback so that the list is never empty, because placeIslandBlock picks a
        // mob by random index.
        if (mobs.isEmpty()) mobs.add(EntityTypes.ZOMBIE);

        // Missing or non-scalar id, name or start throws here, and the phase is skipped by the
        // caller.
        return new Phase(obj.get("id").getAsString(), obj.get("name").getAsString(),
                obj.get("start").getAsInt(), blocks, mobs);
    }

    /**
     * Writes the same layout that parsePhase reads: blocks as an id-to-weight object and mobs as
     * an array of ids.
     */
    private static JsonArray toJson(List<Phase> list) {
        JsonArray array = new JsonArray();
        for (Phase phase : list) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", phase.id());
            obj.addProperty("name", phase.displayName());
            obj.addProperty("start", phase.start());
            Map<String, Integer> blocks = new LinkedHashMap<>();
            for (Weighted wb : phase.blocks()) {
                blocks.put(BuiltInRegistries.BLOCK.getKey(wb.block()).toString(), wb.weight());
            }
            JsonObject blocksObj = new JsonObject();
            blocks.forEach(blocksObj::addProperty);
            obj.add("blocks", blocksObj);
            JsonArray mobs = new JsonArray();
            for (EntityType<?> type : phase.mobs()) mobs.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            obj.add("mobs", mobs);
            array.add(obj);
        }
        return array;
    }

    /** Phase correspondant au nombre de blocs cassés d'une île. */
    public static Phase phaseForBroken(long broken) {
        // Keeps the last phase whose start is at most broken. With the defaults, 750 matches
        // plains, underground and snow but not ocean (1200), so snow is returned. If a custom
        // first phase starts above the count, the first phase is still returned.
        Phase result = getPhases().get(0);
        for (Phase phase : getPhases()) {
            if (broken >= phase.start()) {
                result = phase;
            }
        }
        return result;
    }

    /** Phase suivante après la phase actuelle, ou null si c'est la dernière. */
    public static Phase nextPhase(Phase current) {
        List<Phase> list = getPhases();
        // Phase is a record, so indexOf compares by value. A phase not in the list gives -1, and
        // the method then returns the first phase rather than null.
        int index = list.indexOf(current);
        return (index + 1 < list.size()) ? list.get(index + 1) : null;
    }

    private PhaseRegistry() {}
}
