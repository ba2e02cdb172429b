/*
 * Builds a fixed list of achievements, then unlocks, grants, revokes and reports them for each
 * player. getAll assembles the list from hard-coded tiered series, the phase list from
 * PhaseRegistry and the blocks those phases contain. It caches the result for as long as
 * PhaseRegistry keeps returning the same list object. awardUnlocked compares a player's stats
 * against each automatic target, and unlock records the result in the player's ach map before
 * flagging QuestManager for saving. grant and revoke edit the same map directly. buildProgressJson
 * groups the catalogue by category for display, and isWired adds a per-entry flag based on the
 * stat key's prefix.
 */
package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import fr.garrinia.oneblock.b.WorldData;
import fr.garrinia.oneblock.c.NotifyPayload;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Catalogue des succès. Les succès automatiques sont générés par séries de
 * paliers sur une stat du joueur et se débloquent dès que la stat atteint la
 * cible. Les succès manuels (événements et saisons) s'octroient via
 * {@link #grant} et sont regroupés dans la catégorie {@link #EVENT_CATEGORY}.
 */
public final class AchievementCatalog {
    /**
     * Only static members; the class is never instantiated.
     */
    private AchievementCatalog() {}

    /** Catégorie des succès manuels (événements et saisons). */
    public static final String EVENT_CATEGORY = "Événements & saisons";

    /** Un succès. statKey : clef de la stat suivie ; déblocage dès que la stat
     *  atteint {@code target} (les succès manuels s'octroient). */
    public record Achievement(String id, String category, String title, String description,
                              String statKey, long target, boolean manual) {}

    /**
     * Last list built by getAll, shared across callers; guarded by getAll being synchronized.
     */
    private static List<Achievement> cachedAchievements;
    /**
     * Phase list the cache was built from, compared by identity. A different list object from
     * PhaseRegistry forces a rebuild.
     */
    private static List<PhaseRegistry.Phase> cachedSource;

    /**
     * Adds one automatic achievement per target, pairing targets[i] with titles[i], so titles
     * needs at least as many entries as targets. The id is idPrefix, a colon, then the raw target.
     * For example, prefix kill with target 100 gives kill:100, and the stat checked is statKey,
     * which is not always equal to idPrefix (see quests_done and quests).
     */
    private static void addSeries(List<Achievement> list, String category, String statKey,
                                  String idPrefix, String[] titles, long[] targets, String descTemplate) {
        for (int i = 0; i < targets.length; i++) {
            // Formats the target with grouping, then swaps commas for spaces. Under a locale that
            // groups with commas, 5000 becomes "5 000" and is substituted for {n} in the
            // description.
            String fmt = String.format("%,d", targets[i]).replace(',', ' ');
            list.add(new Achievement(idPrefix + ":" + targets[i], category, titles[i],
                    descTemplate.replace("{n}", fmt), statKey, targets[i], false));
        }
    }

    /**
     * Rebuilds the whole catalogue only when there is no cache or the phase list object changed.
     * Otherwise every caller gets the same unmodifiable list. Order matters: buildProgressJson
     * lists categories in first-appearance order, and findById returns the first matching id.
     */
    public static synchronized List<Achievement> getAll() {
        List<PhaseRegistry.Phase> phases = PhaseRegistry.getPhases();
        // Identity comparison, not equals. A phase list with the same content but a new object
        // still triggers a rebuild.
        if (cachedAchievements != null && cachedSource == phases) return cachedAchievements;
        List<Achievement> out = new ArrayList<>();
        // Paliers de phase (la cible est l'index de la phase ; la phase 0 est le départ).
        for (int i = 1; i < phases.size(); i++) {
            // Starts at index 1, so the starting phase gets no achievement. The target is the
            // phase index itself: the entry for index 3 unlocks once the player's phase stat
            // reaches 3.
            PhaseRegistry.Phase p = phases.get(i);
            // The id uses the phase id, while the target uses the list position. Reordering phases
            // changes what an existing id requires.
            out.add(new Achievement("phase:" + p.id(), "Progression",
                    "Phase : " + p.displayName(),
                    "Atteindre la phase « " + p.displayName() + " » (" + p.start() + " blocs).",
                    "phase", i, false));
        }
        // Six tiers of broken blocks on stat oneblock, giving ids oneblock:100 up to
        // oneblock:100000.
        addSeries(out, "Blocs", "oneblock", "oneblock",
                new String[]{"Premiers éclats", "Briseur", "Mineur acharné", "Maître du bloc", "Légende du bloc", "Titan du bloc"},
                new long[]{100, 1000, 5000, 10000, 50000, 100000}, "Casser {n} blocs sur ton OneBlock.");
        addSeries(out, "Combat", "kill", "kill",
                new String[]{"Première chasse", "Chasseur", "Pourfendeur", "Fléau"},
                new long[]{10, 100, 1000, 5000}, "Vaincre {n} créatures.");
        addSeries(out, "Artisanat", "craft", "craft",
                new String[]{"Apprenti", "Artisan", "Maître artisan"},
                new long[]{50, 500, 5000}, "Fabriquer {n} objets.");
        addSeries(out, "Donjons", "dungeon", "dungeon",
                new String[]{"Baptême du donjon", "Explorateur", "Vétéran", "Conquérant"},
                new long[]{1, 10, 50, 200}, "Faire {n} expéditions en donjon.");
        // Un succès par donjon : une expédition terminée.
        for (String[] dg : new String[][]{{"ombrefer", "Ombrefer"}, {"pyrelith", "Pyrelith"}, {"sylvaline", "Sylvaline"}, {"abyssale", "l’Abyssale"}}) {
            // Single-target entries with ids such as dungeon:ombrefer:1, unlocking once that
            // dungeon's own stat reaches 1.
            out.add(new Achievement("dungeon:" + dg[0] + ":1", "Donjons", "Terminer " + dg[1],
                    "Terminer une expédition dans " + dg[1] + ".", "dungeon:" + dg[0], 1, false));
        }
        addSeries(out, "Social", "dm", "dm",
                new String[]{"Premier mot", "Bavard", "Pilier de la taverne"},
                new long[]{1, 25, 250}, "Envoyer {n} messages privés à tes amis.");
        addSeries(out, "Social", "visit", "visit",
                new String[]{"Curieux", "Voyageur", "Globe-trotter"},
                new long[]{1, 10, 50}, "Visiter {n} îles d’autres joueurs.");
        addSeries(out, "Temps de jeu", "play", "play",
                new String[]{"Bienvenue", "Habitué", "Pilier du serveur"},
                new long[]{60, 600, 6000}, "Jouer {n} minutes sur le serveur.");
        // Here the stat key quests_done and the id prefix quests differ: ids are quests:1,
        // quests:50 and so on, while progress is read from quests_done.
        addSeries(out, "Quêtes", "quests_done", "quests",
                new String[]{"Première quête", "Chasseur de primes", "Bras droit", "Légende des quêtes"},
                new long[]{1, 50, 250, 1000}, "Terminer {n} quêtes du jour.");
        addSeries(out, "Quêtes", "streak_max", "streak",
                new String[]{"Braise naissante", "Braise vive", "Brasier"},
                new long[]{3, 7, 30}, "Atteindre une série de {n} jours consécutifs.");
        addSeries(out, "Quêtes", "daily_full", "dailyfull",
                new String[]{"Journée parfaite", "Assidu", "Increvable", "Machine à quêtes"},
                new long[]{1, 10, 50, 150}, "Terminer les 6 quêtes du jour {n} fois.");
        // Chasse par créature : paliers 50 et 500, stat kill:<type>.
        for (String[] mob : new String[][]{{"sheep", "moutons"}, {"cow", "vaches"}, {"pig", "cochons"},
                {"chicken", "poules"}, {"zombie", "zombies"}, {"skeleton", "squelettes"},
                {"spider", "araignées"}, {"polar_bear", "ours polaires"}, {"stray", "vagabonds"},
                {"wolf", "loups"}, {"squid", "poulpes"}, {"drowned", "noyés"}, {"cod", "morues"},
                {"parrot", "perroquets"}, {"ocelot", "ocelots"}, {"panda", "pandas"},
                {"husk", "zombies momifiés"}, {"camel", "chameaux"}, {"rabbit", "lapins"},
                {"zombified_piglin", "piglins zombifiés"}, {"magma_cube", "cubes de magma"},
                {"blaze", "blazes"}, {"enderman", "endermen"}, {"endermite", "endermites"}}) {
            // Two tiers per creature type on the per-type stat. For zombie this gives ids
            // kill:zombie:50 and kill:zombie:500, both reading stat kill:zombie.
            addSeries(out, "Chasse", "kill:" + mob[0], "kill:" + mob[0],
                    new String[]{"Chasseur de " + mob[1], "Fléau des " + mob[1]},
                    new long[]{50, 500}, "Vaincre {n} " + mob[1] + ".");
        }
        // Artisanat par objet : paliers 10 et 100, stat craft:<objet>.
        for (String[] it : new String[][]{{"crafting_table", "établis"}, {"furnace", "fours"},
                {"torch", "torches"}, {"bread", "pains"}, {"chest", "coffres"},
                {"iron_pickaxe", "pioches en fer"}, {"diamond_pickaxe", "pioches en diamant"},
                {"bow", "arcs"}, {"shield", "boucliers"}, {"cake", "gâteaux"},
                {"piston", "pistons"}, {"rail", "rails"}}) {
            // Same pattern per crafted item. For torch, ids craft:torch:10 and craft:torch:100
            // read stat craft:torch.
            addSeries(out, "Artisanat", "craft:" + it[0], "craft:" + it[0],
                    new String[]{"Atelier : " + it[1], "Spécialiste : " + it[1]},
                    new long[]{10, 100}, "Fabriquer {n} " + it[1] + ".");
        }
        // Expéditions par donjon : paliers 10 et 50.
        for (String[] dg : new String[][]{{"ombrefer", "Ombrefer"}, {"pyrelith", "Pyrelith"},
                {"sylvaline", "Sylvaline"}, {"abyssale", "l’Abyssale"}}) {
            // Adds tiers 10 and 50 on the same per-dungeon stats as the single-run entries above,
            // giving ids like dungeon:pyrelith:10 alongside dungeon:pyrelith:1.
            addSeries(out, "Donjons", "dungeon:" + dg[0], "dungeon:" + dg[0],
                    new String[]{"Habitué de " + dg[1], "Maître de " + dg[1]},
                    new long[]{10, 50}, "Faire {n} expéditions dans " + dg[1] + ".");
        }
        // Hôtel d'exposition : blocs déposés.
        addSeries(out, "Hôtel", "deposit", "deposit",
                new String[]{"Premier don", "Mécène", "Grand collectionneur", "Conservateur"},
                new long[]{100, 1000, 10000, 100000}, "Déposer {n} blocs à l’hôtel d’exposition.");
        // Ferme : récoltes et plantations.
        addSeries(out, "Ferme", "harvest", "harvest",
                new String[]{"Jardinier", "Fermier", "Maître cultivateur", "Seigneur des récoltes"},
                new long[]{100, 1000, 5000, 20000}, "Récolter {n} cultures.");
        // The remaining farm, exploration, cooking, fishing, building and challenge series follow
        // the same target-and-title pairing. Their stat keys match none of the wired prefixes, so
        // isWired reports them as not wired.
        addSeries(out, "Ferme", "plant", "plant",
                new String[]{"Pouce vert", "Planteur", "Forestier"},
                new long[]{100, 1000, 5000}, "Planter {n} graines ou pousses.");
        // Élevage.
        addSeries(out, "Ferme", "breed", "breed",
                new String[]{"Éleveur", "Grand éleveur", "Patriarche"},
                new long[]{10, 100, 500}, "Faire naître {n} bébés animaux.");
        addSeries(out, "Ferme", "milk", "milk",
                new String[]{"Trayeur", "Laitier"},
                new long[]{25, 250}, "Traire {n} vaches.");
        addSeries(out, "Ferme", "shear", "shear",
                new String[]{"Tondeur", "Berger"},
                new long[]{25, 250}, "Tondre {n} moutons.");
        addSeries(out, "Ferme", "egg", "egg",
                new String[]{"Poulailler", "Œuf d’or"},
                new long[]{25, 250}, "Ramasser {n} œufs.");
        // Exploration : distances parcourues.
        addSeries(out, "Exploration", "walk", "walk",
                new String[]{"Randonneur", "Marcheur", "Pèlerin", "Marathonien"},
                new long[]{1000, 10000, 100000, 1000000}, "Parcourir {n} blocs à pied.");
        addSeries(out, "Exploration", "sprint", "sprint",
                new String[]{"Sprinteur", "Coureur de fond"},
                new long[]{1000, 20000}, "Courir {n} blocs.");
        addSeries(out, "Exploration", "swim", "swim",
                new String[]{"Nageur", "Poisson dans l’eau"},
                new long[]{500, 10000}, "Nager {n} blocs.");
        addSeries(out, "Exploration", "boat", "boat",
                new String[]{"Moussaillon", "Capitaine"},
                new long[]{500, 10000}, "Naviguer {n} blocs en bateau.");
        addSeries(out, "Exploration", "fly", "fly",
                new String[]{"Plume", "Maître du ciel"},
                new long[]{1000, 50000}, "Voler {n} blocs.");
        // Découvertes de zones.
        out.add(new Achievement("zone:mine:1", "Exploration", "Découverte : la Mine", "Se rendre dans la Mine.", "zone:mine", 1, false));
        out.add(new Achievement("zone:market:1", "Exploration", "Découverte : le Marché", "Se rendre dans le Marché.", "zone:market", 1, false));
        out.add(new Achievement("zone:arena:1", "Exploration", "Découverte : l’Arène", "Se rendre dans l’Arène.", "zone:arena", 1, false));
        out.add(new Achievement("zone:event:1", "Exploration", "Découverte : la zone Événement", "Se rendre dans la zone Événement.", "zone:event", 1, false));
        out.add(new Achievement("zone:shop:1", "Exploration", "Découverte : la Boutique", "Se rendre dans la Boutique.", "zone:shop", 1, false));
        out.add(new Achievement("zone:dungeon:1", "Exploration", "Découverte : l’entrée des donjons", "Se rendre dans l’entrée des donjons.", "zone:dungeon", 1, false));
        // Découvertes de dimensions.
        out.add(new Achievement("dim:nether:1", "Exploration", "Voyageur du Nether", "Visiter le Nether.", "dim:nether", 1, false));
        out.add(new Achievement("dim:end:1", "Exploration", "Voyageur de l’End", "Visiter l’End.", "dim:end", 1, false));
        // Cuisine, fonte et alchimie.
        addSeries(out, "Cuisine et fonte", "smelt", "smelt",
                new String[]{"Fondeur", "Forgeron", "Maître des fourneaux"},
                new long[]{100, 1000, 10000}, "Cuire ou fondre {n} objets.");
        addSeries(out, "Cuisine et fonte", "eat", "eat",
                new String[]{"Gourmand", "Bon vivant", "Gargantua"},
                new long[]{100, 1000, 5000}, "Manger {n} aliments.");
        addSeries(out, "Cuisine et fonte", "brew", "brew",
                new String[]{"Alchimiste", "Maître alchimiste"},
                new long[]{10, 100}, "Préparer {n} potions.");
        // Pêche : total, trésors et poissons précis.
        addSeries(out, "Pêche", "fish", "fish",
                new String[]{"Pêcheur du dimanche", "Pêcheur", "Maître pêcheur", "Légende des mers"},
                new long[]{10, 100, 1000, 5000}, "Pêcher {n} poissons.");
        // Fishing sub-stats share the fish prefix textually, yet isWired only accepts a fish key
        // if fish itself were a wired prefix, which it is not.
        addSeries(out, "Pêche", "fish:treasure", "fish:treasure",
                new String[]{"Chasseur de trésors", "Pirate"},
                new long[]{1, 25}, "Pêcher {n} trésors.");
        addSeries(out, "Pêche", "fish:cod", "fish:cod",
                new String[]{"Spécialiste : morues"}, new long[]{50}, "Pêcher {n} morues.");
        addSeries(out, "Pêche", "fish:salmon", "fish:salmon",
                new String[]{"Spécialiste : saumons"}, new long[]{50}, "Pêcher {n} saumons.");
        addSeries(out, "Pêche", "fish:pufferfish", "fish:pufferfish",
                new String[]{"Spécialiste : poissons-globes"}, new long[]{50}, "Pêcher {n} poissons-globes.");
        addSeries(out, "Pêche", "fish:tropical_fish", "fish:tropical_fish",
                new String[]{"Spécialiste : poissons tropicaux"}, new long[]{50}, "Pêcher {n} poissons tropicaux.");
        // Construction : blocs posés, hauteur de tour et mécanismes.
        addSeries(out, "Construction", "place", "place",
                new String[]{"Maçon", "Bâtisseur", "Architecte", "Bâtisseur de cathédrales"},
                new long[]{1000, 10000, 100000, 500000}, "Poser {n} blocs.");
        // For this series the stat is compared against tower height targets (32, 128) rather than
        // accumulated counts. Unlocking only needs the stored value to reach the target.
        addSeries(out, "Construction", "place:tall", "place:tall",
                new String[]{"Tour de guet", "Gratte-ciel"},
                new long[]{32, 128}, "Construire une tour de {n} blocs de haut.");
        addSeries(out, "Construction", "use:lever", "use:lever",
                new String[]{"Ingénieur", "Redstonien"},
                new long[]{100, 1000}, "Actionner {n} leviers ou boutons.");
        // Défis de donjon.
        addSeries(out, "Défis", "dungeon:nodeath", "dungeon:nodeath",
                new String[]{"Intouchable", "Immortel", "Fantôme"},
                new long[]{1, 10, 50}, "Terminer {n} donjons sans mourir.");
        addSeries(out, "Défis", "dungeon:fast", "dungeon:fast",
                new String[]{"Rapide", "Éclair"},
                new long[]{1, 10}, "Terminer {n} donjons en moins de 10 minutes.");
        addSeries(out, "Défis", "dungeon:solo", "dungeon:solo",
                new String[]{"Loup solitaire", "Seul contre tous"},
                new long[]{1, 25}, "Terminer {n} donjons en solo.");
        addSeries(out, "Défis", "dungeon:boss", "dungeon:boss",
                new String[]{"Tueur de boss", "Fléau des boss", "Exterminateur"},
                new long[]{1, 25, 100}, "Vaincre {n} boss de donjon.");
        // Défis OneBlock : un palier unique chacun.
        addSeries(out, "Défis", "challenge:ironman", "challenge:ironman",
                new String[]{"Peau de fer"},
                new long[]{400}, "Casser {n} blocs d’affilée sans être blessé.");
        addSeries(out, "Défis", "challenge:nofall", "challenge:nofall",
                new String[]{"Funambule"},
                new long[]{250}, "Casser {n} blocs sans toucher le sol.");
        addSeries(out, "Défis", "challenge:handonly", "challenge:handonly",
                new String[]{"Poings d’acier"},
                new long[]{100}, "Casser {n} blocs à mains nues.");
        addSeries(out, "Défis", "challenge:onehit", "challenge:onehit",
                new String[]{"Coup de maître"},
                new long[]{100}, "Tuer {n} monstres d’un seul coup.");
        // Succès manuels : événements et saisons.
        out.add(new Achievement("event:noel-2026", EVENT_CATEGORY, "Noël 2026",
                "Avoir participé à l’événement de Noël 2026.", "", 0, true));
        out.add(new Achievement("event:halloween-2026", EVENT_CATEGORY, "Halloween 2026",
                "Avoir participé à Halloween 2026.", "", 0, true));
        // Season entries go into EVENT_CATEGORY like the event ones, so they are all summarised
        // together in buildProgressJson.
        out.add(new Achievement("season:s1-top10", EVENT_CATEGORY, "Top 10 — Saison 1 (2026)",
                "Avoir fini dans le top 10 de la saison 1.", "", 0, true));
        // Un par donjon terminé pendant la saison 1.
        out.add(new Achievement("season:s1-pyrelith", EVENT_CATEGORY, "Pyrelith — Saison 1 (2026)",
                "Avoir terminé Pyrelith pendant la saison 1.", "", 0, true));
        out.add(new Achievement("season:s1-sylvaline", EVENT_CATEGORY, "Sylvaline — Saison 1 (2026)",
                "Avoir terminé Sylvaline pendant la saison 1.", "", 0, true));
        out.add(new Achievement("season:s1-abyssale", EVENT_CATEGORY, "Abyssale — Saison 1 (2026)",
                "Avoir terminé l’Abyssale pendant la saison 1.", "", 0, true));
        // Collection : pour chaque bloc des phases, à sa première apparition, un
        // succès par palier de dépôt à l'hôtel.
        Set<String> seenBlocks = new HashSet<>();
        // Walks phases in order so that each block's collection entries are filed under the first
        // phase that lists it.
        for (PhaseRegistry.Phase ph : phases) {
            for (PhaseRegistry.Weighted w : ph.blocks()) {
                // Uses only the path of the block's registry key, so blocks from different
                // namespaces with the same path would share one set of entries.
                String blockPath = BuiltInRegistries.BLOCK.getKey(w.block()).getPath();
                // Set.add returns false for a path already seen, which skips blocks repeated in
                // later phases. This keeps each hotel id unique.
                if (!seenBlocks.add(blockPath)) continue; // bloc déjà vu dans une phase précédente
                // One entry per tier of HotelDeposits.LIFE_TIERS, all on stat hotel:<path>, with
                // ids like hotel:<path>:<tier>.
                for (long tier : HotelDeposits.LIFE_TIERS) {
                    // Any tier of one million or more is titled with the fixed text "1 M". The
                    // description below always spells out the full grouped number.
                    String fmt = tier >= 1_000_000 ? "1 M"
                            : String.format("%,d", tier).replace(',', ' ');
                    out.add(new Achievement("hotel:" + blockPath + ":" + tier, "Collection · " + ph.displayName(),
                            HotelDeposits.displayName(blockPath) + " " + fmt,
                            "Déposer " + String.format("%,d", tier).replace(',', ' ') + " × " + HotelDeposits.displayName(blockPath)
                                    + " à l’hôtel d’exposition.", "hotel:" + blockPath, tier, false));
                }
            }
        }
        // Succès manuel : Avent 2026.
        out.add(new Achievement("event:avent-2026", EVENT_CATEGORY, "Avent 2026",
                "Avoir participé à l’événement de l’Avent 2026.", "", 0, true));
        // Succès manuel : Ombrefer, saison 1.
        out.add(new Achievement("season:s1-ombrefer", EVENT_CATEGORY, "Ombrefer — Saison 1 (2026)",
                "Avoir terminé Ombrefer pendant la saison 1.", "", 0, true));
        // Stores an unmodifiable copy, so callers cannot alter the shared cached list.
        cachedAchievements = List.copyOf(out);
        // Recorded after the list is built. The next call compares against this exact object.
        cachedSource = phases;
        return cachedAchievements;
    }

    /** Préfixes des stats alimentées automatiquement ; les autres succès ne se
     *  débloquent que par octroi. */
    private static final List<String> WIRED_PREFIXES = List.of(
            "oneblock", "kill", "craft", "dungeon:ombrefer", "dungeon:pyrelith", "dungeon:sylvaline", "dungeon:abyssale", "dungeon", "dm", "visit",
            "play", "hotel:", "deposit", "phase", "quests_done", "streak_max", "daily_full");

    /** Un succès manuel est toujours octroyable ; un auto est câblé si sa stat
     *  correspond à l'un des préfixes câblés. */
    public static boolean isWired(Achievement a) {
        // A manual entry counts as wired whatever its stat key.
        if (a.manual()) return true;
        String s = a.statKey();
        // Parmi les dungeon:*, seuls les quatre dungeon:<donjon> sont câblés.
        if (s.startsWith("dungeon:") && !s.equals("dungeon:ombrefer") && !s.equals("dungeon:pyrelith") && !s.equals("dungeon:sylvaline") && !s.equals("dungeon:abyssale")) return false;
        for (String p : WIRED_PREFIXES) {
            // Traces: kill:zombie matches kill through "kill:". hotel:stone matches hotel: through
            // the colon-ended rule. phase matches by equality. fish matches nothing and ends
            // false.
            if (s.equals(p) || (p.endsWith(":") && s.startsWith(p)) || s.startsWith(p + ":")) return true;
        }
        return false;
    }

    /**
     * Linear scan of the catalogue in build order, rebuilding it if the phase list changed.
     * Returns null for an unknown id.
     */
    public static Achievement findById(String id) {
        for (Achievement s : getAll()) if (s.id().equals(id)) return s;
        return null;
    }

    /** Débloque les succès automatiques dont la stat a atteint la cible.
     *  player peut être null (hors ligne) : le déblocage est alors seulement
     *  enregistré. */
    public static void awardUnlocked(ServerPlayer player, WorldData.PlayerProgress p) {
        // Checks every automatic entry on each call, so the cost grows with the catalogue,
        // including all hotel tiers.
        for (Achievement a : getAll()) {
            // Entries already present in ach are skipped, so a player is never announced the same
            // achievement twice.
            if (a.manual() || p.ach.containsKey(a.id())) continue;
            // A missing stat reads as 0, so no entry with a positive target unlocks without
            // recorded progress.
            if (p.stats.getOrDefault(a.statKey(), 0L) >= a.target()) {
                unlock(player, p, a);
            }
        }
    }

    /** Enregistre le déblocage d'un succès et le célèbre si le joueur est en ligne. */
    private static void unlock(ServerPlayer player, WorldData.PlayerProgress p, Achievement a) {
        // The record keeps the wall-clock time and the player's play seconds at the moment of
        // unlocking. buildProgressJson later returns both as at and playSec.
        WorldData.Achievement entry = new WorldData.Achievement();
        entry.at = System.currentTimeMillis();
        entry.playSec = p.playSec;
        p.ach.put(a.id(), entry);
        // The change is recorded before any check on the player, so offline unlocks are still
        // flagged for saving.
        QuestManager.markDirty();
        if (player == null) return;
        // The § codes are in-game text formatting: title highlighted, description in grey after a
        // dash.
        player.sendSystemMessage(Component.literal(
                "§6§l🏆 Succès débloqué §r§e" + a.title() + " §7— " + a.description()));
        // Also sends a NotifyPayload to the client with a header and the title, in addition to the
        // chat line.
        PacketDistributor.sendToPlayer(player, new NotifyPayload("🏆 Succès", a.title()));
        // Passing null as the excluded player plays the toast sound for everyone nearby at the
        // player's position, the player included.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    /** Octroie un succès. true si nouvellement débloqué, false si déjà acquis
     *  ou id inconnu. */
    public static boolean grant(UUID uuid, String achId) {
        // Looks up the achievement and the player's progress before checking, so an unknown id
        // still returns false. Any catalogue entry can be granted here, automatic ones included.
        Achievement a = findById(achId);
        WorldData.PlayerProgress p = QuestManager.getProgress(uuid);
        // Already held returns false without touching the existing record, so its original unlock
        // time is kept.
        if (a == null || p.ach.containsKey(achId)) return false;
        // Le joueur peut être hors ligne : on persiste quand même. unlock() tolère player == null.
        unlock(QuestManager.getOnlinePlayer(uuid), p, a);
        return true;
    }

    /** Révoque un succès. true si retiré. */
    public static boolean revoke(UUID uuid, String achId) {
        // Removes only the unlock record and leaves stats as they are. An automatic entry whose
        // stat still meets its target is unlocked again by the next awardUnlocked call.
        WorldData.PlayerProgress p = QuestManager.getProgress(uuid);
        if (p.ach.remove(achId) == null) return false;
        QuestManager.markDirty();
        return true;
    }

    // ---- JSON -----------------------------------------------------------------

    /** "bronze"/"argent"/"or"/"diamant" selon le % de la catégorie débloqué. */
    public static String gradeFor(int pct) {
        // Thresholds are checked from the top down. For example, 60 fails the 100 and 75 checks
        // and returns argent, while anything below 25 gets no grade.
        if (pct >= 100) return "diamant";
        if (pct >= 75) return "or";
        if (pct >= 50) return "argent";
        if (pct >= 25) return "bronze";
        return "";
    }

    /** Progression du joueur, résumée par catégorie. */
    public static JsonArray buildProgressJson(UUID uuid) {
        // Categories come from getAll order through a LinkedHashMap, so the JSON lists them as
        // first met: Progression first when there is more than one phase.
        WorldData.PlayerProgress p = QuestManager.getProgress(uuid);
        // catégories dans l'ordre de leur première apparition
        Map<String, List<Achievement>> byCat = new LinkedHashMap<>();
        for (Achievement a : getAll()) byCat.computeIfAbsent(a.category(), k -> new ArrayList<>()).add(a);
        JsonArray arr = new JsonArray();
        for (var entry : byCat.entrySet()) {
            JsonObject cat = new JsonObject();
            int done = 0;
            JsonArray items = new JsonArray();
            for (Achievement a : entry.getValue()) {
                WorldData.Achievement got = p.ach.get(a.id());
                // done counts unlock records present in ach. Records for ids no longer in the
                // catalogue are ignored.
                if (got != null) done++;
                JsonObject item = new JsonObject();
                item.addProperty("id", a.id());
                item.addProperty("title", a.title());
                item.addProperty("desc", a.description());
                item.addProperty("done", got != null);
                // Each item carries its own wired flag. The category flag below is true as soon as
                // one of its items is wired.
                item.addProperty("wired", isWired(a));
                if (got != null) {
                    item.addProperty("at", got.at);
                    item.addProperty("playSec", got.playSec);
                } else if (!a.manual()) {
                    // Progress is capped at the target, so a stat of 7 against target 1 reports p
                    // as 1 with need 1.
                    item.addProperty("p", Math.min(a.target(), p.stats.getOrDefault(a.statKey(), 0L)));
                    item.addProperty("need", a.target());
                }
                // Succès manuels non débloqués : pas de ligne de progrès (pas de barre)
                items.add(item);
            }
            // Integer percentage rounded down. For example, 3 done out of 8 gives 300/8 = 37,
            // which grades bronze. Every category holds at least one entry because it was created
            // when its first entry was grouped, so the division never sees zero.
            int pct = done * 100 / entry.getValue().size();
            cat.addProperty("name", entry.getKey());
            cat.addProperty("done", done);
            cat.addProperty("total", entry.getValue().size());
            cat.addProperty("pct", pct);
            cat.addProperty("wired", entry.getValue().stream().anyMatch(AchievementCatalog::isWired));
            // The grade comes from the rounded-down percentage, so diamant requires every entry in
            // the category to be unlocked.
            cat.addProperty("grade", gradeFor(pct));
            cat.add("items", items);
            arr.add(cat);
        }
        return arr;
    }
}
