/*
 * Loads the quest catalogue from the quests.json config file, falling back to the embedded
 * resource and writing it back, and keeps it as two snapshots that are swapped on each load. For
 * each player it draws a daily set of up to six quests, seeded by UUID, day and salt. Game events
 * call addStat, which advances matching tasks and hands finished ones to completeQuest for
 * streak-scaled XP and the all-done bonus. tick counts play seconds, rolls a new set when the
 * Paris date changes and saves when dirty; start must run first or getOnlinePlayer finds nobody.
 */
package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.garrinia.oneblock.b.WorldData.DailyTask;
import fr.garrinia.oneblock.b.WorldData.Island;
import fr.garrinia.oneblock.b.WorldData.PlayerProgress;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Quêtes quotidiennes, XP / niveaux, série, jetons de changement et progression des
 * statistiques. Lit le catalogue quests.json (fichier de config, sinon la ressource
 * embarquée /assets/oneblock/quests.json). La progression est avancée ici, côté
 * serveur, depuis les événements du jeu.
 */
public final class QuestManager {

    /**
     * gate is the lowest phase index at which the quest can be drawn, and wired false keeps it out
     * of every draw and reroll.
     */
    public record Quest(String id, String stat, String group, String title, long qty, String difficulty, int xp, int gate, boolean wired) {}

    private static final String QUESTS_FILE = "quests.json";
    private static final ZoneId PARIS_ZONE = ZoneId.of("Europe/Paris");
    /**
     * Replaced as a whole on each load, never mutated, so readers see either the old or the new
     * catalogue.
     */
    private static volatile List<Quest> quests = List.of();
    private static volatile Map<String, Quest> questsById = Map.of();
    private static MinecraftServer server;
    /**
     * Set by every progress mutation and cleared only by tick when it triggers a save.
     */
    private static boolean dirty;
    private static int tickCount;
    /**
     * Shifts today(). A value of 1 makes today() return tomorrow, so the next tick treats every
     * online player as being on a new day.
     */
    public static int dayOffset; // décalage du « jour », en jours

    private QuestManager() {}

    public static void start(MinecraftServer s) {
        server = s;
        loadQuests();
    }

    public static void loadQuests() {
        JsonElement el = fr.garrinia.oneblock.config.ConfigFiles.readJson(QUESTS_FILE);
        if (el == null || !el.isJsonArray()) {
            // Fichier absent ou invalide : on le recrée depuis la ressource embarquée.
            try (InputStream in = QuestManager.class.getResourceAsStream("/assets/oneblock/quests.json")) {
                if (in != null) {
                    el = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    // Writing the embedded copy back leaves an editable file for the next load.
                    fr.garrinia.oneblock.config.ConfigFiles.writeJson(QUESTS_FILE, el);
                }
            } catch (IOException | RuntimeException e) {
                fr.garrinia.oneblock.config.ConfigFiles.LOGGER.error("[OneBlock] quests.json embarqué illisible", e);
            }
        }
        List<Quest> list = new ArrayList<>();
        Map<String, Quest> byId = new LinkedHashMap<>();
        // If both the file and the resource fail, the catalogue becomes empty and daily draws pick
        // nothing.
        if (el != null && el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                try {
                    JsonObject o = e.getAsJsonObject();
                    // A missing required key makes o.get return null, and the resulting exception
                    // skips only that entry. gate defaults to 0 (available from the start) and
                    // wired defaults to true.
                    Quest q = new Quest(o.get("id").getAsString(), o.get("stat").getAsString(), o.get("group").getAsString(),
                            o.get("title").getAsString(), o.get("qty").getAsLong(), o.get("diff").getAsString(),
                            o.get("xp").getAsInt(), o.has("gate") ? o.get("gate").getAsInt() : 0,
                            !o.has("wired") || o.get("wired").getAsBoolean());
                    list.add(q);
                    // With a duplicate id, both entries stay in the list but the map keeps the
                    // later one.
                    byId.put(q.id(), q);
                } catch (RuntimeException ex) {
                    fr.garrinia.oneblock.config.ConfigFiles.LOGGER.warn("[OneBlock] Quête ignorée dans {} : {}", QUESTS_FILE, e);
                }
            }
        }
        quests = List.copyOf(list);
        questsById = byId;
        fr.garrinia.oneblock.config.ConfigFiles.LOGGER.info("[OneBlock] {} quêtes chargées", list.size());
    }

    public static List<Quest> getQuests() { return quests; }

    public static Quest findQuest(String id) { return questsById.get(id); }

    public static PlayerProgress getProgress(UUID uuid) {
        // Creates empty progress on first access. This requires the game to be loaded.
        return OneBlockMod.getGame().data.prog.computeIfAbsent(uuid, k -> new PlayerProgress());
    }

    /**
     * ISO yyyy-MM-dd text. Day identity is checked everywhere by string equality against qDay and
     * lastDay.
     */
    public static String today() {
        return LocalDate.now(PARIS_ZONE).plusDays(dayOffset).toString();
    }

    public static void markDirty() { dirty = true; }

    // ---- XP / niveaux ----
    public static int levelForXp(long xp) { return (int) Math.floor(Math.sqrt(xp / 60.0)); }

    // ---- Série ----
    public static int currentStreak(PlayerProgress p) {
        String t = today();
        // The streak survives if the last completion was today or yesterday. Otherwise 0 is
        // reported, but the stored streak is left as it is until the next completion.
        if (p.lastDay.equals(t) || p.lastDay.equals(LocalDate.parse(t).minusDays(1).toString())) return p.streak;
        return 0;
    }

    /**
     * 5% per streak day, capped at 10 days. A streak of 3 gives 15, and 12 gives 50.
     */
    public static int streakBonus(PlayerProgress p) { return Math.min(currentStreak(p), 10) * 5; }

    // ---- Palier de progression (dérivé de l'île du joueur), pour l'échelonnement des quêtes ----
    static int phaseOf(UUID uuid) {
        Island isl = OneBlockMod.getGame().islandOf(uuid);
        // A player with no island counts as phase 0. Otherwise the phase is the position, in the
        // registry list, of the phase matching the island's broken count.
        return isl == null ? 0 : PhaseRegistry.getPhases().indexOf(PhaseRegistry.phaseForBroken(isl.broken));
    }

    // ---- Tirage quotidien ----
    public static void ensureDaily(UUID uuid) {
        PlayerProgress p = getProgress(uuid);
        // A new draw happens only on a new day or when the stored set is empty.
        if (p.qDay.equals(today()) && !p.daily.isEmpty()) return;
        rollDaily(uuid, p);
    }

    public static void rollDaily(UUID uuid, PlayerProgress p) {
        int phase = phaseOf(uuid);
        List<Quest> pool = new ArrayList<>();
        for (Quest q : quests) if (q.wired() && q.gate() <= phase) pool.add(q);
        // Graine : UUID + jour + compteur de reroll (salt).
        Random random = new Random(uuid.getMostSignificantBits() * 31L + uuid.getLeastSignificantBits()
                + today().hashCode() * 131L + p.salt * 7919L);
        List<Quest> picked = new ArrayList<>();
        // Order matters: the dungeon/social slot is filled first, so every later pick avoids its
        // stat and, if possible, its group.
        pickQuests(pool, picked, random, null, true);
        pickQuests(pool, picked, random, "difficile", false);
        pickQuests(pool, picked, random, "moyen", false);
        pickQuests(pool, picked, random, "moyen", false);
        pickQuests(pool, picked, random, "facile", false);
        pickQuests(pool, picked, random, "facile", false);
        // Set de 6 : 1 donjon/social, puis 1 difficile, 2 moyennes, 2 faciles, groupes distincts de préférence.
        p.daily = new ArrayList<>();
        for (Quest q : picked) {
            DailyTask t = new DailyTask();
            t.id = q.id();
            p.daily.add(t);
        }
        p.qDay = today();
        // Re-arms the all-done bonus for the new set.
        p.allBonus = false;
        dirty = true;
    }

    /**
     * Adds at most one quest. It skips already picked quests and their stats, and prefers groups
     * not used yet. If nothing fits, nothing is added, so the set can hold fewer than six.
     */
    private static void pickQuests(List<Quest> pool, List<Quest> picked, Random random, String difficulty, boolean requireSocial) {
        Set<String> usedGroups = new HashSet<>();
        Set<String> usedStats = new HashSet<>();
        for (Quest q : picked) { usedGroups.add(q.group()); usedStats.add(q.stat()); }
        List<Quest> preferredCandidates = new ArrayList<>();
        List<Quest> candidates = new ArrayList<>();
        for (Quest q : pool) {
            if (picked.contains(q) || usedStats.contains(q.stat())) continue;
            if (difficulty != null && !q.difficulty().equals(difficulty)) continue;
            if (requireSocial && !q.group().equals("dungeon") && !q.group().equals("social")) continue;
            candidates.add(q);
            if (!usedGroups.contains(q.group())) preferredCandidates.add(q);
        }
        List<Quest> source = !preferredCandidates.isEmpty() ? preferredCandidates : candidates;
        // With no dungeon/social quest available, the slot falls back to any difficulty and any
        // group.
        if (source.isEmpty() && requireSocial) {
            pickQuests(pool, picked, random, null, false);
            return;
        }
        if (!source.isEmpty()) picked.add(source.get(random.nextInt(source.size())));
    }

    // ---- Reroll ----
    public static boolean rerollQuest(ServerPlayer player, int idx, boolean allFree) {
        PlayerProgress p = getProgress(player.getUUID());
        ensureDaily(player.getUUID());
        // Finished tasks cannot be replaced. The index check comes before the token check, so an
        // invalid request costs nothing.
        if (idx < 0 || idx >= p.daily.size() || p.daily.get(idx).done) return false;
        if (!allFree && p.tokens <= 0) return false;
        // Re-tire une quête de même difficulté, hors stats déjà utilisées.
        Quest cur = questsById.get(p.daily.get(idx).id);
        // The current task's stat is included, so the replacement always differs in stat from all
        // six tasks, including the one it replaces.
        Set<String> used = new HashSet<>();
        for (DailyTask t : p.daily) {
            Quest q = questsById.get(t.id);
            if (q != null) used.add(q.stat());
        }
        int phase = phaseOf(player.getUUID());
        List<Quest> pool = new ArrayList<>();
        for (Quest q : quests) {
            if (!q.wired() || q.gate() > phase) continue;
            // If the current id is unknown to the catalogue, any difficulty is accepted.
            if (cur != null && !q.difficulty().equals(cur.difficulty())) continue;
            if (used.contains(q.stat())) continue;
            pool.add(q);
        }
        if (pool.isEmpty()) return false;
        // Unseeded, so unlike the daily draw a reroll is not reproducible.
        Quest newQuest = pool.get(new Random().nextInt(pool.size()));
        DailyTask task = new DailyTask();
        task.id = newQuest.id();
        p.daily.set(idx, task);
        // The token is taken only after a replacement was actually found.
        if (!allFree) p.tokens--;
        dirty = true;
        return true;
    }

    // ---- Avancement (appelé depuis les événements Minecraft serveur) ----
    public static ServerPlayer getOnlinePlayer(UUID uuid) {
        // Null until start has run, so addStatByUuid silently drops events before then.
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    public static void addStatByUuid(UUID uuid, long n, String... keys) {
        ServerPlayer p = getOnlinePlayer(uuid);
        if (p != null) addStat(p, n, keys);
    }

    public static void addStat(ServerPlayer player, long n, String... keys) {
        // Zero or negative amounts are ignored, so progress never decreases.
        if (n <= 0 || OneBlockMod.getGame() == null) return;
        PlayerProgress p = getProgress(player.getUUID());
        ensureDaily(player.getUUID());
        for (String k : keys) {
            // Each key adds to lifetime stats even when no daily task uses it. One call can feed
            // several keys.
            p.stats.merge(k, n, Long::sum);
            for (DailyTask t : p.daily) {
                if (t.done) continue;
                Quest q = questsById.get(t.id);
                if (q == null || !q.stat().equals(k)) continue;
                // Progress is clamped to qty. With qty 10, progress 8 and n 5, progress becomes 10
                // and the quest completes.
                t.p = Math.min(q.qty(), t.p + n);
                // completeQuest marks the task done, so later keys in the same call skip it.
                if (t.p >= q.qty()) completeQuest(player, p, t, q);
            }
        }
        AchievementCatalog.awardUnlocked(player, p);
        dirty = true;
        syncProgress(player);
    }

    /** Définit le rang de progression débloqué (max). */
    public static void setPhase(ServerPlayer player, int phase) {
        PlayerProgress p = getProgress(player.getUUID());
        long cur = p.stats.getOrDefault("phase", 0L);
        // Only ever raises the stored phase. A lower or equal value changes nothing.
        if (cur >= phase) return;
        p.stats.put("phase", (long) phase);
        AchievementCatalog.awardUnlocked(player, p);
        dirty = true;
        syncProgress(player);
    }

    private static void completeQuest(ServerPlayer player, PlayerProgress p, DailyTask t, Quest q) {
        t.done = true;
        String today = today();
        // The streak moves only on the first completion of a day. If lastDay was yesterday with
        // streak 4, it becomes 5; any older day resets it to 1.
        if (!p.lastDay.equals(today)) {
            p.streak = p.lastDay.equals(LocalDate.parse(today).minusDays(1).toString()) ? p.streak + 1 : 1;
            p.lastDay = today;
            if (p.streak > p.stats.getOrDefault("streak_max", 0L)) p.stats.put("streak_max", (long) p.streak);
        }
        // Uses the streak just updated, with integer division. 50 XP with a streak of 5 gives 50 ×
        // 125 / 100 = 62.
        int xp = q.xp() * (100 + streakBonus(p)) / 100;
        p.xp += xp;
        p.stats.merge("quests_done", 1L, Long::sum);
        player.sendSystemMessage(Component.literal("§6✔ Quête terminée §7: §f" + q.title() + " §a+" + xp + " XP"
                + (streakBonus(p) > 0 ? " §6(🔥 série +" + streakBonus(p) + "%)" : "")));
        PacketDistributor.sendToPlayer(player, new fr.garrinia.oneblock.c.NotifyPayload("✔ Quête terminée", q.title() + "  +" + xp + " XP"));
        // Bonus TOUTES complétées
        boolean all = true;
        // Every task must be done. allBonus limits the +100 XP and token to once per drawn set.
        for (DailyTask dt : p.daily) all &= dt.done;
        if (all && !p.allBonus) {
            p.allBonus = true;
            p.xp += 100;
            p.tokens += 1;
            p.stats.merge("daily_full", 1L, Long::sum);
            player.sendSystemMessage(Component.literal("§6§l★ Les 6 quêtes du jour sont terminées ! §a+100 XP §7et §e+1 jeton de changement"));
        }
        // Rafraîchit les menus ouverts, une fois XP et bonus crédités.
        OneBlockMod.getActions().refreshOpenMenus(player);
    }

    /** Rafraîchit le menu du joueur si le contrôleur de menus est disponible. */
    private static void syncProgress(ServerPlayer player) {
        MenuController mc = OneBlockMod.getActions();
        // Tolerates a menu controller that is not set up yet.
        if (mc != null) mc.refreshDevMenu(player);
    }

    // ---- Tick serveur : journalier (00:00 Paris), temps de jeu, autosave ----
    public static void tick(MinecraftServer srv) {
        if (OneBlockMod.getGame() == null) return;
        tickCount++;
        // Every 20 ticks, one second at the standard 20 ticks per second, each online player gains
        // a play second.
        if (tickCount % 20 == 0) {
            for (ServerPlayer p : srv.getPlayerList().getPlayers()) {
                PlayerProgress pp = getProgress(p.getUUID());
                pp.playSec += 1;
                // Evaluated before ensureDaily updates qDay, so the new-day notice is sent once
                // per day.
                boolean newDay = !pp.qDay.equals(today());
                if (newDay) {
                    ensureDaily(p.getUUID());
                    // Nouveau jour : met à jour les menus ouverts puis prévient le joueur.
                    OneBlockMod.getActions().refreshOpenMenus(p);
                    p.sendSystemMessage(Component.literal("§6✦ Tes 6 nouvelles quêtes du jour sont disponibles !"));
                }
                // Every 60 play seconds feeds the "play" stat. addStat already refreshes the menu,
                // so the else-if avoids refreshing twice on a new day.
                if (pp.playSec % 60 == 0) {
                    addStat(p, 1, "play");
                } else if (newDay) {
                    syncProgress(p);
                }
            }
        }
        // Saves at most once every 600 ticks (30 seconds), and only if something changed.
        if (dirty && tickCount % 600 == 0) { dirty = false; OneBlockMod.getGame().save(); }
    }

    // ---- JSON de statut (menu « Âme du Joueur ») ----
    public static JsonObject buildStatusJson(ServerPlayer player) {
        PlayerProgress p = getProgress(player.getUUID());
        // Draws today's set first, so the status never shows yesterday's tasks.
        ensureDaily(player.getUUID());
        JsonObject o = new JsonObject();
        o.addProperty("xp", p.xp);
        int lvl = levelForXp(p.xp);
        o.addProperty("level", lvl);
        // Inverse of levelForXp, which gives level floor(sqrt(xp / 60)). At 600 XP the level is 3,
        // lvFrom is 540 and lvTo is 960.
        o.addProperty("lvFrom", (long) lvl * lvl * 60);
        o.addProperty("lvTo", (long) (lvl + 1) * (lvl + 1) * 60);
        o.addProperty("tokens", p.tokens);
        o.addProperty("streak", currentStreak(p));
        o.addProperty("bonus", streakBonus(p));
        o.addProperty("today", today());
        o.addProperty("allBonus", p.allBonus);
        o.addProperty("playSec", p.playSec);
        o.addProperty("phase", phaseOf(player.getUUID()));
        JsonArray arr = new JsonArray();
        for (DailyTask t : p.daily) {
            Quest q = questsById.get(t.id);
            // Task ids missing from a reloaded catalogue are skipped, so the array can hold fewer
            // entries than the set.
            if (q == null) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", q.id());
            j.addProperty("title", q.title());
            j.addProperty("stat", q.stat());
            j.addProperty("group", q.group());
            j.addProperty("diff", q.difficulty());
            j.addProperty("xp", q.xp());
            j.addProperty("qty", q.qty());
            j.addProperty("p", t.p);
            j.addProperty("done", t.done);
            arr.add(j);
        }
        o.add("daily", arr);
        return o;
    }
}
