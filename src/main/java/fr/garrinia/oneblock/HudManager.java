/*
 * Drives the per-player HUD from a call counter. Every fifth call it rebuilds each online player's
 * sidebar and tablist, every tenth it also pushes party stats, and every twentieth it syncs coins,
 * gems and a location label. Each sidebar lives on a detached Scoreboard made per player and
 * reaches the client only through packets sent to that player's connection. The same counter feeds
 * the phase of every colour gradient, so each refresh shifts the animation. Island, party,
 * currency and warp data all come from the IslandManager passed in.
 */
package fr.garrinia.oneblock;

import fr.garrinia.oneblock.b.WorldData;
import fr.garrinia.oneblock.c.ClientDungeonPayload;
import fr.garrinia.oneblock.c.ClientSyncPayload;
import fr.garrinia.oneblock.config.SettingsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * HUD joueur : scoreboard latéral propre à chaque joueur, en-tête et pied de la tablist,
 * synchronisation des données affichées côté client.
 */
public final class HudManager {

    /**
     * Score packets address the objective by this name, so it must match the objective created in
     * updateSidebar for every player.
     */
    private static final String OBJECTIVE_NAME = "oneblock_hud";

    private static String title() { return SettingsConfig.networkName; }
    private static String subtitle() { return SettingsConfig.domain; }

    private final IslandManager islands;
    /**
     * An entry means the add and display packets were already sent to that player, so later
     * refreshes only send modifications.
     */
    private final Map<UUID, Objective> objectives = new HashMap<>();
    /**
     * Gates the refresh rates and also serves as the animation clock for gradients and the block
     * icon.
     */
    private int tick;

    public HudManager(IslandManager islands) {
        this.islands = islands;
    }

    public void tick(MinecraftServer server) {
        // At tick 20 all three gates pass, at tick 10 the sidebar, tablist and party stats go out,
        // and at tick 15 only the sidebar and tablist.
        tick++;
        if (tick % 5 != 0) return;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            updateSidebar(sp);
            sp.connection.send(new ClientboundTabListPacket(header(), footer(server, sp)));
            if (tick % 10 == 0) sendPartyStats(server, sp);
            if (tick % 20 == 0) /* coins, gems et emplacement pour l'HUD client */
                PacketDistributor.sendToPlayer(sp, new ClientSyncPayload(islands.getCoins(sp.getUUID()), islands.getGems(sp.getUUID()), locationLabel(sp)));
        }
    }

    /**
     * Nothing is sent here; the next updateSidebar call finds no entry and sends the add and
     * display packets again.
     */
    public void clearObjective(UUID uuid) {
        objectives.remove(uuid);
    }

    /* Stats des membres de la party en ligne, envoyées seulement près d'un donjon (liste vide sinon) ; le joueur lui-même vient en tête. */
    private void sendPartyStats(MinecraftServer server, ServerPlayer sp) {
        // The payload is sent on every call, even when empty, so a player who leaves the party or
        // the dungeon area gets an empty list on the next refresh.
        List<ClientDungeonPayload.PartyMemberStats> stats = new ArrayList<>();
        WorldData.Party party = islands.data.partyOf(sp.getUUID());
        if (party != null && nearbyDungeon(sp) != null) {
            List<UUID> ordre = new ArrayList<>();
            ordre.add(sp.getUUID());
            // The player's own UUID is skipped here so they appear exactly once, first, followed
            // by the other members in the party list's order.
            for (UUID m : party.members) if (!m.equals(sp.getUUID())) ordre.add(m);
            for (UUID m : ordre) {
                ServerPlayer o = server.getPlayerList().getPlayer(m);
                if (o == null) continue; // Hors ligne : ignoré
                // The last field flags the party leader; health, max health and level are read
                // live from the online player.
                stats.add(new ClientDungeonPayload.PartyMemberStats(m, o.getGameProfile().name(), o.getHealth(), o.getMaxHealth(), o.experienceLevel, m.equals(party.leader)));
            }
        }
        PacketDistributor.sendToPlayer(sp, new ClientDungeonPayload(stats));
    }

    /**
     * Returns the first warp, in map iteration order, whose key starts with dungeon_ and lies
     * within 200 blocks horizontally, comparing squared distances and ignoring height. The warp
     * array holds x at index 0 and z at index 2. The eight-character prefix is cut and the rest
     * upper-cased, so dungeon_crypt gives CRYPT. Returns null when none is near.
     */
    private String nearbyDungeon(ServerPlayer sp) {
        for (var e : islands.data.warps.entrySet())
            if (e.getKey().startsWith("dungeon_")) {
                double dx = sp.getX() - e.getValue()[0], dz = sp.getZ() - e.getValue()[2];
                if (dx * dx + dz * dz < 200.0 * 200.0) return e.getKey().substring(8).toUpperCase();
            }
        return null;
    }

    /** Nom de l'emplacement envoyé au client : donjon proche, île, spawn ou vide. */
    private String locationLabel(ServerPlayer sp) {
        // A nearby dungeon beats the island cell, which beats the spawn square. Island 0, whose
        // cell surrounds the world origin, therefore shows as ÎLE-0 rather than SPAWN when it
        // exists.
        String donjon = nearbyDungeon(sp);
        if (donjon != null) return donjon;
        WorldData.Island isle = islands.islandAt(sp.blockPosition());
        if (isle != null) return "ÎLE-" + isle.index;
        return IslandManager.isInSpawn(sp.blockPosition()) ? "SPAWN" : "VIDE";
    }

    /* ---------- Texte animé ---------- */

    /* Dégradé orangé animé, une couleur par caractère ; gras demandé sauf pour les séparateurs. */
    private net.minecraft.network.chat.MutableComponent animatedText(String s, boolean bold, double phase) {
        net.minecraft.network.chat.MutableComponent out = Component.empty();
        for (int i = 0; i < s.length(); i++) {
            // Hue swings between 0.06 and 0.13 as a sine of the phase plus 0.03 per character, so
            // neighbouring letters differ slightly and the wave moves as the phase grows. At phase
            // 0 the first letter gets hue 0.095. The mask drops the alpha byte HSBtoRGB sets.
            int rgb = java.awt.Color.HSBtoRGB((float) (0.06 + 0.07 * (0.5 + 0.5 * Math.sin((phase + i * 0.03) % 1.0 * Math.PI * 2))), 0.85f, 1f) & 0xFFFFFF;
            out.append(Component.literal(String.valueOf(s.charAt(i)))
                    .withStyle(Style.EMPTY.withColor(rgb).withBold(bold && !s.startsWith("▬"))));
        }
        return out;
    }

    private Component titleComponent() {
        // Uses the same phase as the header title, so the sidebar and tablist titles match on any
        // tick.
        return animatedText(title(), true, tick / 40.0);
    }

    /** Ligne séparatrice « ▬ » au dégradé qui glisse. */
    private Component separator(double phase) {
        // The header passes tick/80 and the footer -tick/80, so the two bars move in opposite
        // directions at half the title's speed.
        return animatedText("\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac", false, phase);
    }

    /** En-tête tablist : titre animé, sous-titre + ligne qui glisse. */
    private Component header() {
        return Component.empty()
                .append(Component.literal("\n"))
                .append(Component.literal("✦  ").withStyle(s -> s.withColor(0xFFE08A)))
                .append(animatedText(title(), true, tick / 40.0))
                .append(Component.literal("  ✦").withStyle(s -> s.withColor(0xFFE08A)))
                .append(Component.literal("\n"))
                .append(Component.literal(SettingsConfig.subtitle).withStyle(s -> s.withColor(0xF0F3FB).withItalic(true)))
                .append(Component.literal("\n"))
                .append(separator(tick / 80.0))
                .append(Component.literal("\n"));
    }

    /** Pied tablist : glyph serveur + stats + raccourcis + réseau. */
    private Component footer(MinecraftServer server, ServerPlayer sp) {
        int count = server.getPlayerList().getPlayerCount();
        int max = server.getPlayerList().getMaxPlayers();
        return Component.empty()
                .append(Component.literal("\n"))
                .append(separator(-tick / 80.0))
                .append(Component.literal("\n"))
                .append(HudIcon.SERVER.toComponent())
                .append(Component.literal("Joueurs ").withStyle(s -> s.withColor(0xF0F3FB)))
                .append(Component.literal(count + "/" + max).withStyle(s -> s.withColor(0x7DF59A).withBold(true)))
                .append(Component.literal("    "))
                .append(Component.literal("Ping ").withStyle(s -> s.withColor(0xF0F3FB)))
                .append(Component.literal(sp.connection.latency() + " ms").withStyle(s -> s.withColor(0x6EC1FF).withBold(true)))
                .append(Component.literal("\n"))
                .append(Component.literal("Boutique  ·  Discord  ·  Wiki").withStyle(s -> s.withColor(0xC4CBDF)))
                .append(Component.literal("\n"))
                .append(animatedText(subtitle(), true, -tick / 60.0))
                .append(Component.literal("\n"));
    }

    /** Ligne « [icône] libellé valeur », la valeur dans sa propre couleur et en gras. */
    private static Component statLine(HudIcon icone, String libelle, String valeur, int couleurValeur) {
        return icone.toComponent().append(labeledValue(libelle, valeur, couleurValeur));
    }

    /** Ligne « libellé valeur » (sans icône). */
    private static Component labeledValue(String libelle, String valeur, int couleurValeur) {
        return Component.literal(libelle)
                .withStyle(s -> s.withColor(0xF0F3FB))
                .append(Component.literal(valeur).withStyle(s -> s.withColor(couleurValeur).withBold(true)));
    }

    /** Icône de bloc qui change toutes les 20 ticks. */
    private HudIcon currentBlockIcon() {
        HudIcon[] palette = {HudIcon.BLOCK_GRASS, HudIcon.BLOCK_STONE, HudIcon.BLOCK_LOG};
        // Integer division holds each icon for 20 ticks: ticks 0 to 19 show grass, 20 to 39 stone,
        // 40 to 59 log, then it wraps back to grass.
        return palette[(tick / 20) % palette.length];
    }

    /** Lignes du scoreboard latéral, de haut en bas. */
    private List<Component> sidebarLines(ServerPlayer sp) {
        WorldData.Island island = islands.islandOf(sp.getUUID());
        WorldData.Party party = islands.data.partyOf(sp.getUUID());
        // Without an island the phase shows a dash and the block count 0.
        String phaseName = island == null ? "—" : PhaseRegistry.phaseForBroken(island.broken).displayName();
        // Grouping follows the default locale, then commas become spaces: 1234567 shows as 1 234
        // 567 when the locale groups with commas.
        String broken = island == null ? "0" : String.format("%,d", island.broken).replace(',', ' ');
        String coins = String.format("%,d", islands.getCoins(sp.getUUID())).replace(',', ' ');
        List<Component> l = new ArrayList<>();
        l.add(Component.literal(" ")); /* Espaceur haut */
        l.add(labeledValue("» Joueur  ", sp.getGameProfile().name(), 0xFFFFFF));
        l.add(HudIcon.BADGE_JOUEUR.toComponent().append(Component.literal("  Aventurier").withStyle(s -> s.withColor(0x7DF59A)))); /* Rang */
        l.add(Component.literal("  ")); /* Espaceur */
        l.add(statLine(HudIcon.PICK, "Phase   ", phaseName, 0xFFE08A));
        l.add(statLine(currentBlockIcon(), "Blocs   ", broken, 0x6EC1FF));
        // The count is the raw size of the member list, offline members included; an unnamed party
        // shows as Party.
        l.add(statLine(HudIcon.PARTY, "Party   ", party == null ? "aucune" : (party.name == null ? "Party" : party.name) + " (" + party.members.size() + ")", 0xE3B8FF));
        l.add(Component.literal("   ")); /* Espaceur */
        l.add(statLine(HudIcon.COIN, "Coins   ", coins, 0xFFE08A));
        l.add(statLine(HudIcon.SEASON, "Saison  ", String.valueOf(SettingsConfig.season), 0xFFA882));
        l.add(Component.literal("    ")); /* Espaceur bas */
        l.add(animatedText(subtitle(), false, -tick / 60.0)); /* Adresse animée en bas */
        return l;
    }

    private void updateSidebar(ServerPlayer sp) {
        // The first call sends the objective as new and binds it to the sidebar slot. Later calls
        // only retitle it and send a modification, which is how the title animation advances.
        Objective obj = objectives.get(sp.getUUID());
        if (obj == null) {
            Scoreboard sb = new Scoreboard();
            obj = sb.addObjective(OBJECTIVE_NAME, ObjectiveCriteria.DUMMY, titleComponent(),
                    ObjectiveCriteria.RenderType.INTEGER, false, net.minecraft.network.chat.numbers.BlankFormat.INSTANCE);
            objectives.put(sp.getUUID(), obj);
            sp.connection.send(new ClientboundSetObjectivePacket(obj, 0)); /* 0 : ajout */
            sp.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, obj));
        } else {
            obj.setDisplayName(titleComponent()); /* Titre animé */
            sp.connection.send(new ClientboundSetObjectivePacket(obj, 2)); /* 2 : modification */
        }
        List<Component> lines = sidebarLines(sp);
        for (int i = 0; i < lines.size(); i++) {
            /* Clé unique par position de ligne, indépendante du contenu. */
            String clef = "§" + Integer.toHexString(i) + "§r" + i;
            // With twelve lines the first gets score 12 and the last score 1, so the sidebar shows
            // them in the order they were built.
            int score = lines.size() - i; /* Plus le score est haut, plus la ligne est haute */
            sp.connection.send(new ClientboundSetScorePacket(clef, OBJECTIVE_NAME, score,
                    java.util.Optional.of(lines.get(i)),
                    java.util.Optional.of(net.minecraft.network.chat.numbers.BlankFormat.INSTANCE))); /* Nombre masqué */
        }
    }
}
