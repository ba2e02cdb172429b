/*
 * Server-side handler for the HTML menu. Each menu click arrives as a JSON object in handleAction,
 * which dispatches to methods that change the shared WorldData (parties, friends, direct messages,
 * trust, warps, event claims, dungeon stats) through the game object, and most of them call save
 * afterwards. After most actions, buildMenuState rebuilds the whole menu state and it is pushed as
 * a ClientHoloPayload. The HTML page and the image panels are sent only when their hash differs
 * from what that player last received. Pending invites, friend requests, reset confirmations, DM
 * partners, open menus and dashboard viewers live in in-memory maps on this instance. Actions
 * prefixed dev_ take a separate admin path that checks permission again on the server.
 */
package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.garrinia.oneblock.config.DungeonConfig;
import fr.garrinia.oneblock.config.EventConfig;
import fr.garrinia.oneblock.config.RatingConfig;
import fr.garrinia.oneblock.b.WorldData;
import fr.garrinia.oneblock.c.ClientEventPayload;
import fr.garrinia.oneblock.c.ClientHoloPayload;
import fr.garrinia.oneblock.c.ClientStatePayload;
import fr.garrinia.oneblock.c.NotifyPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Contrôleur du menu HTML : navigation par zones, île, party, amis,
 * messages privés, événements, donjons et dashboard admin.
 * Les actions sont purement logiques ; tout l'affichage vit dans le HTML.
 */
public final class MenuController {

    // hash de la page du menu déjà envoyée à chaque joueur
    private final Map<UUID, Integer> sentMenuPageHashes = new HashMap<>();
    // joueurs qui ont le menu ouvert
    private final Set<UUID> openMenus = java.util.concurrent.ConcurrentHashMap.newKeySet();
    // hash des panneaux HTML déjà poussés au client (sync différentiel)
    private final Map<UUID, Map<String, Integer>> menuPanelHashes = new HashMap<>();
    // invitation de party en attente : joueur invité → id de la party
    private final Map<UUID, UUID> partyInvites = new HashMap<>();


    /** Rafraîchit les menus ouverts des autres joueurs. */
    public void refreshOpenMenus(ServerPlayer except) {
        // The early return skips walking the player list when no one has a menu open. Otherwise
        // every online player other than `except` whose UUID is in openMenus gets a state refresh
        // with openPanel false, so the panel updates without being forced open.
        if (openMenus.isEmpty()) return;
        for (ServerPlayer pl : except.level().getServer().getPlayerList().getPlayers()) {
            if (pl != except && openMenus.contains(pl.getUUID())) openMenu(pl, false);
        }
    }

    /** Notification (titre + sous-titre) côté client. */
    private void sendNotification(ServerPlayer player, String text, String sub) {
        // The payload carries a title and a subtitle, and only this player receives it.
        PacketDistributor.sendToPlayer(player, new NotifyPayload(text, sub));
    }

    /**
     * Island, party and saved-data access all go through the mod-wide game object, which is
     * fetched again on each call rather than kept in a field.
     */
    private IslandManager getGame() {
        return OneBlockMod.getGame();
    }


    // ---- utilitaires -------------------------------------------------

    /** Message système simple. */
    private static void sendMessage(ServerPlayer player, String text) {
        // The strings passed here carry their § formatting codes inline, and they are wrapped
        // unchanged in a literal component.
        player.sendSystemMessage(Component.literal(text));
    }

    /**
     * The lookup is by name in the server's online player list. On a miss the player is told here,
     * so callers only need to return on null.
     */
    private ServerPlayer findOnlinePlayer(ServerPlayer player, String name) {
        ServerPlayer target = player.level().getServer().getPlayerList().getPlayerByName(name);
        if (target == null) sendMessage(player, "§cJoueur introuvable ou hors-ligne : " + name);
        return target;
    }

    /**
     * Unlike findOnlinePlayer, this returns null silently for offline players. Callers use that
     * null to choose between online and offline handling.
     */
    private ServerPlayer findPlayer(ServerPlayer player, UUID uuid) {
        return player.level().getServer().getPlayerList().getPlayer(uuid);
    }

    /**
     * The name is matched against the saved name table, ignoring case, so offline players can be
     * targeted by name. If several entries match, the first one in the map's iteration order wins.
     * Returns null when nothing matches.
     */
    private UUID uuidByName(String name) {
        return getGame().data.names.entrySet().stream()
                .filter(e -> e.getValue().equalsIgnoreCase(name))
                .map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    /**
     * A UUID with no saved name falls back to the first 8 characters of its string form. For
     * example, "3f2a9c1b-…" is shown as "3f2a9c1b".
     */
    private String nameOf(UUID uuid) {
        return getGame().data.names.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    // ---- navigation par zones ----------------------------------------

    public void teleportToHub(ServerPlayer player) {
        getGame().teleportToSpawn(player);
        // Menu items are stripped every time a player is sent to spawn. resetPlayerIsland and
        // leaveParty repeat the same teleport-then-remove pair.
        MenuItems.removeMenuItems(player);
        sendMessage(player, "§aBienvenue au spawn.");
    }

    public void teleportToIsland(ServerPlayer player) {
        // The island key comes from effectiveOwner, not from the player's own UUID. If no island
        // exists under that key, one is created on the spot, so the first call also creates the
        // island.
        UUID owner = getGame().effectiveOwner(player.getUUID());
        WorldData.Island island = getGame().data.islands.get(owner);
        if (island == null) {
            island = getGame().createIsland(owner);
            sendMessage(player, "§aL'île a été créée ! Casse le bloc pour commencer.");
        }
        getGame().teleportToIsland(player, island);
    }

    public void visit(ServerPlayer player, UUID owner) {
        WorldData.Island island = getGame().getIsland(owner);
        // A missing island and a refused canVisit produce the same message, so the player cannot
        // tell which case applied.
        if (island == null || !getGame().canVisit(player.getUUID(), island)) {
            sendMessage(player, "§cTu n'as pas accès à cette île.");
            return;
        }
        getGame().teleportToIsland(player, island);
        // la visite d'une autre île compte pour la stat "visit"
        if (!owner.equals(getGame().effectiveOwner(player.getUUID()))) {
            QuestManager.addStat(player, 1, "visit");
        }
    }

    // ---- parties --------------------------------------------------------

    public void createParty(ServerPlayer player, String name) {
        // A player can be in only one party. This check runs before anything is built, so a
        // refused request leaves no trace.
        if (getGame().data.partyOf(player.getUUID()) != null) {
            sendMessage(player, "§cTu es déjà dans une party."); return;
        }
        // Only letters, digits, spaces, underscores and hyphens are kept, then the result is
        // trimmed. For example, "<Les Rois!!>" becomes "Les Rois". A null name is treated as
        // empty.
        String clean = (name == null ? "" : name.replaceAll("[^\\p{L}\\p{N} _-]", "").trim());
        // The name is cut to 16 characters after cleaning. If cleaning leaves nothing, the next
        // line falls back to "Party de <name>".
        if (clean.length() > 16) clean = clean.substring(0, 16);
        if (clean.isEmpty()) clean = "Party de " + player.getGameProfile().name();

        WorldData.Party party = new WorldData.Party();
        // The creator is leader, island owner and first member at once, so the whole party plays
        // on the creator's island.
        party.leader = player.getUUID();
        party.islandOwner = player.getUUID();
        party.name = clean;
        party.members.add(player.getUUID());
        // The party is stored under its own id. That is the value partyInvites later points to.
        getGame().data.parties.put(party.id, party);
        getGame().save();
        sendMessage(player, "§aParty §e" + clean + " §acréée : vous jouerez tous sur ton île. Invite avec §e/party invite <joueur>§a.");
        // Passing openPanel true on the "party" tab also marks the menu as open and sends the page
        // when it changed (see openMenuTab).
        openMenuTab(player, true, "party");
    }

    public void inviteToParty(ServerPlayer player, String targetName) {
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        // Only the leader may invite. A plain member and a player with no party get the same
        // refusal.
        if (party == null || !party.leader.equals(player.getUUID())) {
            sendMessage(player, "§cSeul le chef de party peut inviter."); return;
        }
        ServerPlayer target = findOnlinePlayer(player, targetName);
        if (target == null) return;
        // Targets already in a party are refused here. acceptPartyInvite checks again, because the
        // target may join another party before accepting.
        if (getGame().data.partyOf(target.getUUID()) != null) {
            sendMessage(player, "§c" + targetName + " est déjà dans une party."); return;
        }
        // A target holds at most one pending invite. A later invite from another leader silently
        // replaces the earlier one.
        partyInvites.put(target.getUUID(), party.id);
        sendNotification(target, "👥 Invitation de party", player.getGameProfile().name() + " t'invite dans sa party");
        sendMessage(player, "§aInvitation envoyée à " + targetName + ".");
        sendMessage(target, "§e" + player.getGameProfile().name() + " t'invite dans la party §6" + party.name
                + "§e (île partagée). Ouvre /party ou tape /party accept. §cAttention : rejoindre supprime ton île actuelle.");
        // The target's menu is refreshed without being opened, so the "invitedBy" entry built in
        // buildMenuState appears.
        openMenu(target, false);
    }

    public void acceptPartyInvite(ServerPlayer player) {
        // The invite is removed before any check. A refused accept, for example while already in a
        // party, still uses it up.
        UUID partyId = partyInvites.remove(player.getUUID());
        // The party may have been dissolved since the invite was sent. A stale id then behaves
        // like having no invite.
        WorldData.Party party = partyId == null ? null : getGame().data.parties.get(partyId);
        if (party == null) { sendMessage(player, "§cAucune invitation en attente."); return; }
        if (getGame().data.partyOf(player.getUUID()) != null) {
            sendMessage(player, "§cQuitte d'abord ta party actuelle."); return;
        }

        // rejoindre une party détruit son île solo et joue sur celle de la party
        UUID uuid = player.getUUID();
        // The island stored under the player's own UUID is deleted before the player is added to
        // the members. The message below uses hadIsland to mention the loss.
        boolean hadIsland = getGame().data.islands.containsKey(uuid);
        if (hadIsland) getGame().deleteIsland(uuid);

        party.members.add(uuid);
        getGame().save();
        // This loop runs after the add, so the joiner also receives the "a rejoint la party" line
        // along with the existing members.
        for (UUID memberId : party.members) {
            ServerPlayer member = findPlayer(player, memberId);
            if (member != null) sendMessage(member, "§a" + player.getGameProfile().name() + " a rejoint la party.");
        }
        sendMessage(player, "§aTu joues maintenant sur l'île de la party."
                + (hadIsland ? " §cTon ancienne île a été supprimée." : ""));
        // teleportToIsland resolves its destination through effectiveOwner, and it runs only after
        // the player was added to the party's members.
        teleportToIsland(player);
    }

    /** Efface l'île du joueur et le renvoie au spawn. */
    private void resetPlayerIsland(ServerPlayer player) {
        // The island is looked up by the player's own UUID. When none is found, only the spawn
        // teleport and menu-item removal happen.
        WorldData.Island island = getGame().getIsland(player.getUUID());
        if (island != null) getGame().resetIsland(island);
        getGame().teleportToSpawn(player);
        MenuItems.removeMenuItems(player);
    }

    public void leaveParty(ServerPlayer player) {
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        if (party == null) { sendMessage(player, "§cTu n'es dans aucune party."); return; }
        UUID uuid = player.getUUID();
        // islandOwner may be null, in which case the leader stands in as owner. This is computed
        // before the removal below changes the member set.
        boolean wasOwner = uuid.equals(party.islandOwner != null ? party.islandOwner : party.leader);
        // Removal comes first, so a replacement leader is chosen only among the remaining members.
        party.members.remove(uuid);
        // When the last member leaves, the party entry is dropped and no island transfer is done.
        if (party.members.isEmpty()) {
            getGame().data.parties.remove(party.id);
        } else {
            // The new leader is simply the first element the members set yields.
            if (party.leader.equals(uuid)) party.leader = party.members.iterator().next();
            // le propriétaire de l'île part : elle est transférée au chef (le
            // partage pour les autres continue)
            if (wasOwner) {
                // The transfer goes to party.leader, which may have just been reassigned, and
                // islandOwner is updated to match. The remaining members keep playing on the same
                // island.
                getGame().transferIsland(uuid, party.leader);
                party.islandOwner = party.leader;
            }
        }
        // le quitteur repart du spawn, jamais dans l'île de ses anciens
        // coéquipiers (s'il était propriétaire, son île a été transférée)
        if (!wasOwner) resetPlayerIsland(player);
        else {
            getGame().teleportToSpawn(player);
            MenuItems.removeMenuItems(player);
        }
        // One save covers the member removal, the leader change and the transfer together.
        getGame().save();
        sendMessage(player, "§eTu as quitté la party : tu repars de zéro sur une nouvelle île.");
        // Each remaining online member is notified and has their menu refreshed. When the party
        // was removed, the set is empty and nothing is sent.
        for (UUID memberId : party.members) {
            ServerPlayer member = findPlayer(player, memberId);
            if (member != null) {
                sendMessage(member, "§e" + player.getGameProfile().name() + " a quitté la party.");
                openMenu(member, false);
            }
        }
    }

    public void kickFromParty(ServerPlayer player, UUID targetId) {
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        // Four cases are refused with one message: no party, caller not the leader, the caller
        // targeting themself, or a target who is not a member.
        if (party == null || !party.leader.equals(player.getUUID()) || targetId.equals(player.getUUID())
                || !party.members.contains(targetId)) {
            sendMessage(player, "§cImpossible d'exclure ce joueur."); return;
        }
        party.members.remove(targetId);
        getGame().save();
        sendMessage(player, "§eJoueur exclu de la party.");
        ServerPlayer target = findPlayer(player, targetId);
        // An online target is reset and moved at once. An offline target has their island reset
        // now and is put in hubOnLogin, so the spawn move happens at their next login.
        if (target != null) {
            sendMessage(target, "§cTu as été exclu de la party : tu repars de zéro.");
            resetPlayerIsland(target);
            openMenu(target, false);
        } else {
            // hors-ligne : son île est effacée tout de suite, il sera renvoyé au spawn à sa connexion
            WorldData.Island il = getGame().getIsland(targetId);
            if (il != null) getGame().resetIsland(il);
            getGame().data.hubOnLogin.add(targetId);
            // This second save records the hubOnLogin entry and the island reset. The first save
            // above only covered the membership change.
            getGame().save();
        }
    }

    /** Exclusion d'un membre par son nom (hors-ligne inclus). */
    public void kickFromPartyByName(ServerPlayer player, String targetName) {
        // Resolving through the saved name table lets offline members be kicked. All leader and
        // membership checks stay in kickFromParty.
        UUID targetId = uuidByName(targetName);
        if (targetId == null) { sendMessage(player, "§cJoueur inconnu : " + targetName); return; }
        kickFromParty(player, targetId);
    }

    /** Le chef dissout la party : les membres (hors-ligne compris) repartent de zéro, le chef garde l'île. */
    public void disbandParty(ServerPlayer player) {
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        if (party == null || !party.leader.equals(player.getUUID())) {
            sendMessage(player, "§cSeul le chef peut dissoudre la party."); return;
        }
        // The members are copied into a new set before the party is removed, and the loop walks
        // that copy.
        Set<UUID> members = new LinkedHashSet<>(party.members);
        getGame().data.parties.remove(party.id);
        getGame().save();
        for (UUID memberId : members) {
            // The leader is skipped, so they keep the island, as the final message says.
            if (memberId.equals(player.getUUID())) continue;
            ServerPlayer member = findPlayer(player, memberId);
            // Online members are reset and messaged here; offline ones as in kickFromParty.
            if (member != null) {
                sendMessage(member, "§cLa party a été dissoute : tu repars de zéro.");
                resetPlayerIsland(member);
                openMenu(member, false);
            } else {
                // The offline branch mirrors kickFromParty: the island is reset now, spawn
                // placement waits for login through hubOnLogin, and a save is done for each such
                // member.
                WorldData.Island il = getGame().getIsland(memberId);
                if (il != null) getGame().resetIsland(il);
                getGame().data.hubOnLogin.add(memberId);
                getGame().save();
            }
        }
        sendMessage(player, "§eParty dissoute. L'île reste à toi.");
    }

    // ---- zones (carte) ------------------------------------------------

    /**
     * Téléporte le joueur vers une zone par son id. Spawn et île
     * suivent leurs propres règles ; les autres zones n'ont de destination
     * qu'une fois qu'un warp y a été posé — sinon elles sont indisponibles.
     */
    public void teleportToZone(ServerPlayer player, String zoneId) {
        // "spawn" and "island" have their own routines. Every other id needs both a zone known to
        // ZoneManager and a stored warp.
        switch (zoneId) {
            case "spawn" -> teleportToHub(player);
            case "island" -> teleportToIsland(player);
            default -> {
                // A warp stored for an id ZoneManager no longer knows is ignored. That case gives
                // the same "not available" message as a zone without a warp.
                double[] warp = ZoneManager.findZone(zoneId) == null ? null
                        : getGame().data.warps.get(zoneId);
                if (warp == null) sendMessage(player, "§cCette zone n'est pas encore disponible.");
                else getGame().teleportToCoords(player, warp);
            }
        }
    }

    /** Pose le warp d'une zone à la position du joueur. */
    public void setZoneWarp(ServerPlayer player, String zoneId) {
        ZoneManager.Zone zone = ZoneManager.findZone(zoneId);
        // The two built-in zones cannot receive a warp. This matches teleportToZone, which never
        // reads warps for them.
        if (zone == null || zoneId.equals("spawn") || zoneId.equals("island")) {
            sendMessage(player, "§cZone inconnue ou intégrée : " + zoneId); return;
        }
        // Only x, y and z are stored as a three-element array. The player's facing is not kept.
        getGame().data.warps.put(zoneId, new double[]{player.getX(), player.getY(), player.getZ()});
        getGame().save();
        sendMessage(player, "§aPoint de la zone §e" + zone.name()
                + " §adéfini ici : elle est maintenant active sur la carte.");
    }

    // ---- réinitialisation de l'île -------------------------------------

    // confirmation en deux temps du reset d'île (anti clic accidentel)
    private final Map<UUID, Long> pendingResetTimes = new HashMap<>();

    /**
     * Garde commune de la réinitialisation : seul le propriétaire ou le chef
     * de la party peut réinitialiser. Retourne l'île, ou null + message.
     */
    private WorldData.Island checkResetAccess(ServerPlayer player) {
        // requestIslandReset and resetIsland both call this guard, so rights are checked again
        // when the reset actually runs.
        WorldData.Island island = getGame().islandOf(player.getUUID());
        if (island == null) {
            sendMessage(player, "§cTu n'as pas encore d'île.");
            return null;
        }
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        // The reset is allowed when the player owns the island or leads their party. A plain party
        // member is refused.
        boolean leader = island.owner.equals(player.getUUID())
                || (party != null && party.leader.equals(player.getUUID()));
        if (!leader) {
            sendMessage(player, "§cSeul le chef de la party peut réinitialiser l'île partagée.");
            return null;
        }
        return island;
    }

    /** Réinitialisation (étape 1) : demande de confirmation explicite — irréversible. */
    public void requestIslandReset(ServerPlayer player) {
        WorldData.Island island = checkResetAccess(player);
        if (island == null) return;
        // Any earlier request is overwritten, which restarts the 30-second window from now.
        pendingResetTimes.put(player.getUUID(), System.currentTimeMillis());
        boolean shared = getGame().data.partyOf(player.getUUID()) != null;
        sendMessage(player, "§c§lATTENTION §cTout sera effacé : blocs, constructions et progression ("
                + island.broken + " blocs cassés)." + (shared ? " §eToute la party est concernée." : ""));
        // The clickable part runs the same confirm command, so clicking and typing take the same
        // path.
        player.sendSystemMessage(Component.literal("» Tape ").withStyle(s -> s.withColor(0xAAAAAA))
                .append(Component.literal("/island reset confirm").withStyle(s -> s.withColor(0xFFD76A)))
                .append(Component.literal(" ou clique : ").withStyle(s -> s.withColor(0xAAAAAA)))
                .append(Component.literal("[CONFIRMER]").withStyle(s -> s.withColor(0xFF5555).withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand("/island reset confirm")))));
        sendMessage(player, "§7(La demande expire dans 30 secondes.)");
    }

    /** Réinitialisation (étape 2) : confirmée → reset réel. */
    public void confirmIslandReset(ServerPlayer player) {
        // The request is removed as it is read, so each confirmation is single-use and an expired
        // one is discarded. For example, a request at t=0 confirmed at t=31 000 ms gives 31 000 >
        // 30 000, so it is refused and a new /island reset is needed.
        Long asked = pendingResetTimes.remove(player.getUUID());
        if (asked == null || System.currentTimeMillis() - asked > 30_000L) {
            sendMessage(player, "§cAucune demande récente. Tape d'abord §e/island reset§c."); return;
        }
        // resetIsland runs checkResetAccess again before doing anything.
        resetIsland(player);
    }

    /**
     * Réinitialise l'île : blocs, constructions et progression effacés, tout
     * repart de zéro. Réservé au propriétaire ou au chef de la party ; les
     * membres présents sur l'île sont ramenés sur l'île vierge.
     */
    public void resetIsland(ServerPlayer player) {
        // The menu's "island_reset" action calls this method directly, without the two-step
        // confirmation used by the command.
        WorldData.Island island = checkResetAccess(player);
        if (island == null) return;
        // The island is reset first, then members are handled.
        getGame().resetIsland(island);
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        if (party != null) {
            for (UUID memberId : party.members) {
                ServerPlayer member = findPlayer(player, memberId);
                // Every online member except the resetter gets the notice. Only members standing
                // on this island, where islandAt returns the same object, are moved back onto it.
                if (member != null && !member.equals(player)) {
                    sendMessage(member, "§eL'île de la party a été réinitialisée par "
                            + player.getGameProfile().name() + ".");
                }
                if (member != null && getGame().islandAt(member.blockPosition()) == island) {
                    getGame().teleportToIsland(member, island);
                }
            }
        }
        // The resetter is teleported even when not on the island, so they always land on the fresh
        // one.
        getGame().teleportToIsland(player, island);
        sendMessage(player, "§aÎle réinitialisée : tout repart de zéro !");
    }

    /**
     * Retire toutes les réclamations d'un événement. Retourne le nombre de
     * réclamations supprimées.
     */
    public int removeEventClaims(String eventPrefix) {
        // Claims are counted across every player's claim set. The ":" appended to the prefix means
        // "xmas" removes "xmas:3" but leaves "xmas2:3" untouched.
        int removed = 0;
        for (Set<String> claims : getGame().data.claims.values()) {
            int before = claims.size();
            claims.removeIf(k -> k.startsWith(eventPrefix + ":"));
            removed += before - claims.size();
        }
        // The save runs even when nothing was removed.
        getGame().save();
        return removed;
    }

    /** Clic sur une case : récupère le contenu du jour d'un calendrier. */
    public void claimEventDay(ServerPlayer player, String eventId, int day) {
        EventConfig.Event event = EventConfig.getEvent(eventId);
        // Only enabled events of type "calendar" accept a claim. An unknown id gives the same
        // message.
        if (event == null || !event.enabled || !"calendar".equals(event.type)) {
            sendMessage(player, "§cCet événement n'est pas actif."); return;
        }
        // Valid days run from 1 to the smaller of maxDay and currentDay(). For example, with
        // maxDay 24 and currentDay 5, days 1 to 5 pass and day 6 is refused.
        if (day < 1 || day > event.maxDay || day > event.currentDay()) {
            sendMessage(player, "§cCette case n'est pas encore disponible."); return;
        }
        // Without allowMissed, only today's box can be opened. With it, any earlier day inside the
        // range above still can.
        if (!event.allowMissed && day != event.currentDay()) {
            sendMessage(player, "§cCette case est perdue : un cadeau se récupère le jour même."); return;
        }
        String key = eventId + ":" + day;
        // The claim set is created before the reward check, so an empty set can be stored for a
        // player who ends up claiming nothing.
        Set<String> claims = getGame().data.claims
                .computeIfAbsent(player.getUUID(), k -> new LinkedHashSet<>());
        EventConfig.EventReward reward = event.rewards.get(day);
        // This is checked before claims.add, so a day without a reward is never recorded as
        // claimed.
        if (reward == null) { sendMessage(player, "§cPas de récompense pour ce jour."); return; }
        // Set.add returning false is the duplicate test. The key is recorded before any reward is
        // handed out.
        if (!claims.add(key)) {
            sendMessage(player, "§cTu as déjà ouvert cette case."); return;
        }
        getGame().addCoins(player.getUUID(), reward.coins());
        getGame().addGems(player.getUUID(), reward.gems());
        for (EventConfig.EventItem ei : reward.items()) {
            // Item ids are parsed as registry identifiers.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ei.itemId()));
            // The count is at least 1, so a configured count of 0 still gives one item.
            ItemStack stack = new ItemStack(item, Math.max(1, ei.count()));
            // A stack that does not fit in the inventory is dropped at the player's position
            // instead of being discarded.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        getGame().save();
        sendMessage(player, "§a🎁 Case §e" + day + " §aouverte : §f" + reward.describe());
    }

    // ---- donjons ----------------------------------------------------------

    /**
     * Enregistre une run terminée : calcule le rang et met à jour les
     * statistiques du donjon. Retourne le rang.
     */
    public int recordDungeonRun(UUID playerId, String dungeonId, Map<String, Double> scores) {
        // The rank is the weighted result from RatingConfig. It feeds the running total and the
        // best score below.
        int rank = RatingConfig.computeScore(scores);
        // The nested maps player → dungeon → stats are created on first use.
        WorldData.DungeonStats stats = getGame().data.dungeonStats
                .computeIfAbsent(playerId, k -> new HashMap<>())
                .computeIfAbsent(dungeonId, k -> new WorldData.DungeonStats());
        // The quest stat is keyed by UUID, so a run can be recorded while the player is offline.
        QuestManager.addStatByUuid(playerId, 1, "dungeon", "dungeon:" + dungeonId);
        // runs and rankSum are kept as totals, and buildMenuState divides them. For example, ranks
        // 70 and 85 over 2 runs give avgRank round(77.5) = 78.
        stats.runs++;
        stats.rankSum += rank;
        stats.best = Math.max(stats.best, rank);
        // Each configured criterion gets a sum. A criterion missing from scores adds 0, so every
        // sum covers the same run count used for averaging.
        for (RatingConfig.RatingCriterion c : RatingConfig.getCriteria()) {
            stats.sums.merge(c.id(), scores.getOrDefault(c.id(), 0d), Double::sum);
        }
        getGame().save();
        return rank;
    }

    /** Entrée dans un donjon : téléporte à son point de départ (posé par warp). */
    public void enterDungeon(ServerPlayer player, String dungeonId) {
        // Dungeons are searched linearly by id. An unknown id returns without any message.
        DungeonConfig.Dungeon dungeon = DungeonConfig.getDungeons().stream()
                .filter(d -> d.id().equals(dungeonId)).findFirst().orElse(null);
        if (dungeon == null) return;
        // Dungeon start points share the warps map under "dungeon_<id>", the same key
        // buildMenuState checks for "open".
        double[] at = getGame().data.warps.get("dungeon_" + dungeonId);
        if (at == null) {
            sendMessage(player, "§e" + dungeon.name() + " §7ouvre bientôt.");
            return;
        }
        getGame().teleportToCoords(player, at);
        sendMessage(player, "§aTu entres dans §e" + dungeon.name() + "§a.");
    }

    // ---- chats internes --------------------------------------------------

    /** Chat de party : visible des membres uniquement. */
    public void sendPartyChat(ServerPlayer player, String message) {
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        if (party == null) { sendMessage(player, "§cTu n'es dans aucune party."); return; }
        // The line is built once and sent to every online member, the sender included.
        Component line = Component.literal("[Party] ").withStyle(s -> s.withColor(0xC792EA).withBold(true))
                .append(Component.literal(player.getGameProfile().name() + " : ").withStyle(s -> s.withColor(0xFFFFFF)))
                .append(Component.literal(message).withStyle(s -> s.withColor(0xE6D9FF)));
        for (UUID memberId : party.members) {
            ServerPlayer member = findPlayer(player, memberId);
            if (member != null) member.sendSystemMessage(line);
        }
    }

    /** Chat d'île : visible des joueurs présents sur l'île. */
    public void sendIslandChat(ServerPlayer player, String message) {
        // Recipients are chosen by location, not ownership: everyone whose block position maps to
        // this same island object.
        WorldData.Island here = getGame().islandAt(player.blockPosition());
        if (here == null) { sendMessage(player, "§cTu dois être sur une île."); return; }
        Component line = Component.literal("[Île] ").withStyle(s -> s.withColor(0x5BE37D).withBold(true))
                .append(Component.literal(player.getGameProfile().name() + " : ").withStyle(s -> s.withColor(0xFFFFFF)))
                .append(Component.literal(message).withStyle(s -> s.withColor(0xD9FFE4)));
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            // The sender stands on the island too, so they receive their own line.
            if (getGame().islandAt(other.blockPosition()) == here) other.sendSystemMessage(line);
        }
    }

    // ---- amis ---------------------------------------------------------------

    private final Map<UUID, Set<UUID>> friendRequests = new HashMap<>();

    // dernier correspondant mp (pour répondre), en mémoire
    private final Map<UUID, UUID> lastDmPartner = new HashMap<>();

    // joueurs qui ont le dashboard admin ouvert
    private final Set<UUID> devViewers = new HashSet<>();

    /**
     * The check is the gamemaster permission level, tested on the player's command source. It
     * gates opening the dashboard and every dev_ action.
     */
    private static boolean isAdmin(ServerPlayer player) {
        return Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(player.createCommandSourceStack());
    }

    public void addFriend(ServerPlayer player, String targetName) {
        ServerPlayer target = findOnlinePlayer(player, targetName);
        if (target == null) return;
        if (target.getUUID().equals(player.getUUID())) { sendMessage(player, "§cTu ne peux pas t'ajouter toi-même."); return; }
        if (getGame().areFriends(player.getUUID(), target.getUUID())) {
            sendMessage(player, "§cVous êtes déjà amis."); return;
        }
        // demande déjà reçue de cette personne → amitié acceptée d'office
        Set<UUID> received = friendRequests.get(player.getUUID());
        // If the target had already asked this player, this request completes the friendship
        // instead of storing a request in the other direction.
        if (received != null && received.remove(target.getUUID())) {
            makeFriends(player, target);
            return;
        }
        // Requests are stored under the receiver as a set of senders, so repeating a request adds
        // no duplicate.
        friendRequests.computeIfAbsent(target.getUUID(), k -> new LinkedHashSet<>()).add(player.getUUID());
        sendMessage(player, "§aDemande d'ami envoyée à " + targetName + ".");
        sendNotification(target, "🤝 Demande d'ami", player.getGameProfile().name() + " veut devenir ton ami");
        sendMessage(target, "§e" + player.getGameProfile().name() + " veut devenir ton ami."
                + " Ouvre /friend ou tape /friend accept " + player.getGameProfile().name());
        // The target's menu is refreshed so the new entry shows in their friendRequests list.
        openMenu(target, false);
    }

    public void acceptFriend(ServerPlayer player, UUID friendId) {
        Set<UUID> pending = friendRequests.get(player.getUUID());
        // remove returns false when no such request exists, so each request can be accepted only
        // once.
        if (pending == null || !pending.remove(friendId)) {
            sendMessage(player, "§cAucune demande de cet ami."); return;
        }
        // The friend is looked up only to notify them. addFriend and save run whether or not they
        // are online.
        ServerPlayer friend = findPlayer(player, friendId);
        getGame().addFriend(player.getUUID(), friendId);
        getGame().save();
        sendMessage(player, "§aTu es maintenant ami avec " + nameOf(friendId) + " : vous pouvez visiter vos îles.");
        if (friend != null) {
            sendMessage(friend, "§a" + player.getGameProfile().name() + " a accepté ta demande d'ami.");
            openMenu(friend, false);
        }
    }

    /**
     * This path is reached only when both players are online, so both get the confirmation line.
     */
    private void makeFriends(ServerPlayer player, ServerPlayer target) {
        getGame().addFriend(player.getUUID(), target.getUUID());
        getGame().save();
        sendMessage(player, "§aTu es maintenant ami avec " + target.getGameProfile().name() + ".");
        sendMessage(target, "§aTu es maintenant ami avec " + player.getGameProfile().name() + ".");
        openMenu(target, false);
    }

    public void declineFriend(ServerPlayer player, UUID friendId) {
        Set<UUID> pending = friendRequests.get(player.getUUID());
        // Declining is silent: no message and no save, since requests live only in memory.
        if (pending != null) pending.remove(friendId);
    }

    public void removeFriend(ServerPlayer player, UUID friendId) {
        // If the two are not friends, the method returns without a message.
        if (!getGame().areFriends(player.getUUID(), friendId)) return;
        getGame().removeFriend(player.getUUID(), friendId);
        getGame().save();
        sendMessage(player, "§eAmi retiré.");
    }

    /** Retrait d'ami par son nom (hors-ligne inclus). */
    public void removeFriendByName(ServerPlayer player, String targetName) {
        // Resolving by saved name lets an offline friend be removed.
        UUID id = uuidByName(targetName);
        if (id == null) { sendMessage(player, "§cJoueur inconnu : " + targetName); return; }
        removeFriend(player, id);
    }

    /** Acceptation d'une demande par le nom de l'expéditeur (hors-ligne inclus). */
    public void acceptFriendByName(ServerPlayer player, String senderName) {
        UUID id = uuidByName(senderName);
        if (id == null) { sendMessage(player, "§cJoueur inconnu : " + senderName); return; }
        acceptFriend(player, id);
    }

    // ---- messages privés ---------------------------------------------------

    private static Component buildDmMessage(String prefix, String text, String suffix) {
        // The same layout serves the sender's echo, the live receiver line and offline delivery.
        // Only the prefix and the grey suffix change.
        return Component.literal("[MP] ").withStyle(s -> s.withColor(0xFF8FD8).withBold(true))
                .append(Component.literal(prefix + " : ").withStyle(s -> s.withColor(0xFFFFFF)))
                .append(Component.literal(text).withStyle(s -> s.withColor(0xFFD9F1)))
                .append(Component.literal(suffix).withStyle(s -> s.withColor(0x8D96AB)));
    }

    /** Envoie un message privé à un ami. Livraison immédiate si en ligne, sinon à la connexion. */
    public void sendDm(ServerPlayer player, UUID targetId, String text) {
        // Null or blank text is dropped silently.
        String message = text == null ? "" : text.trim();
        if (message.isEmpty()) return;
        // Text longer than 256 characters is cut, so a 300-character message keeps its first 256.
        if (message.length() > 256) message = message.substring(0, 256);
        // Friendship is checked at send time. Messages already stored stay after an unfriend.
        if (!getGame().areFriends(player.getUUID(), targetId)) {
            sendMessage(player, "§cTu ne peux écrire qu'à tes amis. Ajoute-le d'abord avec /friend add.");
            return;
        }
        ServerPlayer receiver = findPlayer(player, targetId);
        WorldData.DirectMessage dm = new WorldData.DirectMessage();
        dm.from = player.getUUID();
        dm.to = targetId;
        dm.text = message;
        dm.at = System.currentTimeMillis();
        // read is true when the receiver is online right now. deliverOfflineDms therefore replays
        // only messages sent while they were away.
        dm.read = receiver != null;
        List<WorldData.DirectMessage> all = getGame().data.dms;
        all.add(dm);
        while (all.size() > 3000) all.remove(0);
        player.sendSystemMessage(buildDmMessage("Toi → " + nameOf(targetId), message,
                receiver == null ? " (sera reçu à sa connexion)" : ""));
        if (receiver != null) {
            receiver.sendSystemMessage(buildDmMessage(player.getGameProfile().name() + " → Toi", message, ""));
            sendNotification(receiver, "✉ " + player.getGameProfile().name(),
                    message.length() > 60 ? message.substring(0, 60) + "…" : message);
            openMenu(receiver, false); // le nouveau message apparaît dans la conversation
        }
        QuestManager.addStat(player, 1, "dm");
        // Both sides record each other, so either one can use replyToDm next.
        lastDmPartner.put(player.getUUID(), targetId);
        lastDmPartner.put(targetId, player.getUUID());
        getGame().save();
        openMenu(player, false);
    }

    /** À la connexion : remet les messages reçus pendant l'absence. */
    public void deliverOfflineDms(ServerPlayer player) {
        int count = 0;
        // The whole history is scanned. Each unread message for this player is shown and flagged
        // read, so it is delivered only once.
        for (WorldData.DirectMessage dm : getGame().data.dms) {
            if (dm.to.equals(player.getUUID()) && !dm.read) {
                player.sendSystemMessage(buildDmMessage(nameOf(dm.from) + " → Toi", dm.text, " (hors-ligne)"));
                dm.read = true;
                count++;
            }
        }
        // The save and notification happen only when at least one message was delivered.
        if (count > 0) {
            sendMessage(player, "§d" + count + " message(s) reçu(s) pendant ton absence.");
            sendNotification(player, "✉ Messages reçus", count + " message(s) pendant ton absence");
            getGame().save();
        }
    }

    /** Les 40 derniers échanges entre deux joueurs, du plus ancien au plus récent. */
    private JsonArray dmThread(UUID me, UUID partner) {
        List<WorldData.DirectMessage> all = getGame().data.dms;
        java.util.ArrayList<JsonObject> thread = new java.util.ArrayList<>();
        // The loop walks back from the newest message and stops after 40 matches. Inserting at
        // index 0 restores oldest-first order, so 100 exchanged messages yield the latest 40.
        for (int i = all.size() - 1; i >= 0 && thread.size() < 40; i--) {
            WorldData.DirectMessage dm = all.get(i);
            boolean mine = dm.from.equals(me) && dm.to.equals(partner);
            boolean theirs = dm.from.equals(partner) && dm.to.equals(me);
            if (!mine && !theirs) continue;
            JsonObject entry = new JsonObject();
            // "me" tells the HTML which side of the conversation each entry belongs to.
            entry.addProperty("me", mine);
            entry.addProperty("text", dm.text);
            thread.add(0, entry);
        }
        JsonArray array = new JsonArray();
        thread.forEach(array::add);
        return array;
    }

    /** Envoi par le nom du destinataire (hors-ligne inclus). */
    public void sendDmByName(ServerPlayer player, String targetName, String text) {
        UUID id = uuidByName(targetName);
        if (id == null) { sendMessage(player, "§cJoueur inconnu : " + targetName); return; }
        sendDm(player, id, text);
    }

    /** Répond au dernier correspondant mp. */
    public void replyToDm(ServerPlayer player, String text) {
        // The partner is known only from sends in this session, since lastDmPartner is not saved.
        UUID partner = lastDmPartner.get(player.getUUID());
        if (partner == null) { sendMessage(player, "§cPersonne à qui répondre."); return; }
        sendDm(player, partner, text);
    }

    // ---- accès à l'île (coop) -----------------------------------------------

    public void trustFriend(ServerPlayer player, UUID friendId) {
        // trustFriend requires an existing friendship. trustByName only requires the target to be
        // online.
        if (!getGame().areFriends(player.getUUID(), friendId)) {
            sendMessage(player, "§cCe joueur n'est pas dans tes amis."); return;
        }
        // Trust is added to the island returned by the ownership check, which may be the party's
        // shared island.
        WorldData.Island island = requireIslandManager(player);
        if (island == null) return;
        island.trusted.add(friendId);
        getGame().save();
        sendMessage(player, "§a" + nameOf(friendId) + " peut maintenant construire sur ton île.");
        ServerPlayer friend = findPlayer(player, friendId);
        if (friend != null) {
            sendMessage(friend, "§a" + player.getGameProfile().name() + " t'a donné accès à son île.");
            openMenu(friend, false);
        }
    }

    /**
     * The rule matches checkResetAccess: the island owner or the player's party leader. Only the
     * messages differ.
     */
    private WorldData.Island requireIslandManager(ServerPlayer player) {
        WorldData.Island island = getGame().islandOf(player.getUUID());
        if (island == null) { sendMessage(player, "§cCrée d'abord ton île."); return null; }
        WorldData.Party party = getGame().data.partyOf(player.getUUID());
        boolean allowed = island.owner.equals(player.getUUID())
                || (party != null && party.leader.equals(player.getUUID()));
        if (!allowed) {
            sendMessage(player, "§cSeul le propriétaire ou le chef de party peut gérer les accès.");
            return null;
        }
        return island;
    }

    /**
     * Unlike trustFriend, friendship is not checked here.
     */
    public void trustByName(ServerPlayer player, String name) {
        ServerPlayer target = findOnlinePlayer(player, name);
        if (target == null) return;
        WorldData.Island island = requireIslandManager(player);
        if (island == null) return;
        island.trusted.add(target.getUUID());
        getGame().save();
        sendMessage(player, "§a" + name + " peut maintenant construire sur ton île.");
        sendMessage(target, "§a" + player.getGameProfile().name() + " t'a donné accès à son île.");
        openMenu(target, false);
    }

    public void untrustPlayer(ServerPlayer player, UUID targetId) {
        WorldData.Island island = requireIslandManager(player);
        if (island == null) return;
        // The save and message happen only when the player was actually in the trusted set.
        if (island.trusted.remove(targetId)) {
            getGame().save();
            sendMessage(player, "§eAccès retiré.");
        }
    }

    // ---- menu HTML ----------------------------------------------------------

    /** Envoie l'état du menu au joueur, en l'ouvrant si demandé. */
    public void openMenu(ServerPlayer player, boolean open) {
        // No tab is given, so the client keeps whichever tab it shows.
        openMenuTab(player, open, null);
    }

    /**
     * A file under config/oneblock takes precedence over the copy bundled in the jar. Read errors
     * and a missing resource both return "", which sendMenuPage treats as nothing to send.
     */
    private static String loadMenuHtml() {
        // éditable à chaud (config), sinon le menu embarqué dans le jar
        try {
            Path file = Path.of("config", "oneblock", "menu.html");
            if (Files.exists(file)) return Files.readString(file);
            try (var in = MenuController.class
                    .getResourceAsStream("/assets/oneblock/html/menu.html")) {
                if (in != null) return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException ignored) { }
        return "";
    }

    /**
     * Remplace les marqueurs {{IMG:id}} par les images encodées en data URL
     * (config, sinon ressources du jar ; image vide si absente).
     */
    private static String inlineMenuImages(String html) {
        // Only lowercase letters, digits and underscores are accepted in the id. A marker like
        // {{IMG:Logo}} is left in the page unchanged.
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\\{\\{IMG:([a-z0-9_]+)\\}\\}").matcher(html);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String cid = m.group(1);
            // This default data URL stays in place when neither a png nor a jpg is found for the
            // id.
            String url = "data:image/gif;base64,R0lGODlhAQABAAAAACH5BAEKAAEALAAAAAABAAEAAAICTAEAOw==";
            try {
                // png is tried before jpg, and for each extension the config file wins over the
                // jar resource. So with config/…/x.jpg and a jar x.png, the jar png is used.
                for (String ext : new String[]{"png", "jpg"}) {
                    byte[] bytes = null;
                    Path file = Path.of("config", "oneblock", "img", cid + "." + ext);
                    if (Files.exists(file)) bytes = Files.readAllBytes(file);
                    else try (var in = MenuController.class
                            .getResourceAsStream("/assets/oneblock/html/img/" + cid + "." + ext)) {
                        if (in != null) bytes = in.readAllBytes();
                    }
                    if (bytes != null) {
                        url = "data:image/" + (ext.equals("png") ? "png" : "jpeg")
                                + ";base64," + java.util.Base64.getEncoder().encodeToString(bytes);
                        break;
                    }
                }
            } catch (java.io.IOException ignored) { }
            // quoteReplacement stops any $ or \ in the URL from being read as group references.
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(url));
        }
        // appendTail copies the text after the last marker.
        m.appendTail(sb);
        return sb.toString();
    }

    // menu.html mis en cache (éditable à chaud : relu au plus toutes les 2 s)
    private String cachedMenuHtml = "";
    /**
     * This holds the time in milliseconds of the last read. Paired with cachedMenuHtml, it decides
     * when to read again.
     */
    private long cachedMenuHtmlTime;

    /**
     * synchronized updates the text and its timestamp together. The page is read again when the
     * cache is empty or older than 2000 ms, so a missing page is retried on every call.
     */
    private synchronized String getCachedMenuHtml() {
        long now = System.currentTimeMillis();
        if (cachedMenuHtml.isEmpty() || now - cachedMenuHtmlTime > 2000L) {
            cachedMenuHtml = loadMenuHtml();
            cachedMenuHtmlTime = now;
        }
        return cachedMenuHtml;
    }

    /** Pousse les panneaux dont le contenu a changé (sync différentiel). */
    private void syncMenuPanels(ServerPlayer player) {
        // This per-player map goes from panel key to the hash of its data URL. A panel is resent
        // only when that hash changes, for example after its asset file is edited.
        Map<String, Integer> sent = menuPanelHashes
                .computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        for (var entry : AssetLoader.loadAssets().entrySet()) {
            // The comparison uses String.hashCode of the data URL, not the full string.
            int hash = entry.getValue().dataUrl().hashCode();
            if (Integer.valueOf(hash).equals(sent.get(entry.getKey()))) continue;
            PacketDistributor.sendToPlayer(player, new ClientStatePayload(
                    entry.getKey(), entry.getValue().kind(), entry.getValue().dataUrl()));
            sent.put(entry.getKey(), hash);
        }
    }

    /** Nettoie l'état d'un joueur qui s'est déconnecté (menus, pages et panneaux envoyés). */
    public void forgetPlayer(UUID uuid) {
        // The three maps whose keys are cleared here are the ones that drive menu and panel
        // resending.
        openMenus.remove(uuid);
        sentMenuPageHashes.remove(uuid);
        menuPanelHashes.remove(uuid);
    }

    /** Synchronise les panneaux puis envoie la page du menu si elle a changé depuis le dernier envoi. */
    public void sendMenuPage(ServerPlayer player) {
        // Panels are pushed before the page on every call, even when the page itself is unchanged.
        syncMenuPanels(player);
        String html = getCachedMenuHtml();
        int hash = html.hashCode();
        // An empty page is never sent or recorded. An unchanged hash skips the send, so reopening
        // the menu usually transmits only the state.
        if (!html.isEmpty() && !Integer.valueOf(hash).equals(sentMenuPageHashes.get(player.getUUID()))) {
            PacketDistributor.sendToPlayer(player, new ClientEventPayload(html, "menu"));
            sentMenuPageHashes.put(player.getUUID(), hash);
        }
    }

    /**
     * Same lookup order as loadMenuHtml, but with no cache, so dev.html is read on every opening
     * request.
     */
    private static String loadDevHtml() {
        // éditable à chaud (config), sinon le dashboard embarqué dans le jar
        try {
            Path file = Path.of("config", "oneblock", "dev.html");
            if (Files.exists(file)) return Files.readString(file);
            try (var in = MenuController.class
                    .getResourceAsStream("/assets/oneblock/html/dev.html")) {
                if (in != null) return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException ignored) { }
        return "";
    }

    /** Envoie le HTML du dashboard admin à l'ouverture, puis son état. */
    public void openDevMenu(ServerPlayer player, boolean openPanel) {
        if (!isAdmin(player)) { sendMessage(player, "§cMenu réservé aux admins."); return; }
        // Only an opening request registers the viewer, syncs panels and sends the page with its
        // images inlined. Refreshes send the state alone.
        if (openPanel) {
            devViewers.add(player.getUUID());
            syncMenuPanels(player);
            PacketDistributor.sendToPlayer(player, new ClientEventPayload(
                    inlineMenuImages(loadDevHtml()), "dev"));
        }
        JsonObject root = new JsonObject();
        root.addProperty("player", player.getGameProfile().name());
        root.add("quests", QuestManager.buildStatusJson(player));
        root.add("ach", AchievementCatalog.buildProgressJson(player.getUUID()));
        JsonObject stats = new JsonObject();
        // Copying into a TreeMap sorts the stats by key before they go into the JSON.
        new TreeMap<>(QuestManager.getProgress(player.getUUID()).stats)
                .forEach(stats::addProperty);
        root.add("stats", stats);
        root.add("hotel", HotelDeposits.hotelJson(player));
        root.addProperty("dayOffset", QuestManager.dayOffset);
        root.addProperty("questCount", QuestManager.getQuests().size());
        // répartition par catégorie : quêtes câblées (wired) ou prévues (planned)
        JsonObject groups = new JsonObject();
        JsonArray catalog = new JsonArray();
        for (QuestManager.Quest q : QuestManager.getQuests()) {
            // Group counters are created the first time a group is seen. For example, 3 wired and
            // 2 planned quests in one group give {"wired":3,"planned":2}.
            JsonObject g = groups.has(q.group()) ? groups.getAsJsonObject(q.group()) : new JsonObject();
            if (!groups.has(q.group())) {
                g.addProperty("wired", 0);
                g.addProperty("planned", 0);
                groups.add(q.group(), g);
            }
            String kind = q.wired() ? "wired" : "planned";
            g.addProperty(kind, g.get(kind).getAsInt() + 1);
            JsonObject e = new JsonObject();
            e.addProperty("g", q.group());
            e.addProperty("t", q.title());
            e.addProperty("d", q.difficulty());
            e.addProperty("x", q.xp());
            e.addProperty("w", q.wired() ? 1 : 0);
            e.addProperty("s", q.stat());
            catalog.add(e);
        }
        root.add("cats", groups);
        root.add("planned", catalog);
        // autocomplétion des noms de joueurs
        JsonArray names = new JsonArray();
        // All saved names, sorted, feed the dashboard's name autocompletion.
        getGame().data.names.values().stream().sorted().forEach(names::add);
        root.add("names", names);
        JsonArray grantable = new JsonArray();
        // Only achievements flagged manual are listed as grantable.
        for (AchievementCatalog.Achievement a : AchievementCatalog.getAll()) {
            if (a.manual()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id());
                o.addProperty("title", a.title());
                grantable.add(o);
            }
        }
        root.add("manual", grantable);
        // fiche d'un joueur consulté dans le dashboard (par nom, hors-ligne inclus)
        String looked = lookupNames.get(player.getUUID());
        if (looked != null) {
            UUID tid = getGame().data.names.entrySet().stream()
                    .filter(e -> e.getValue().equalsIgnoreCase(looked))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            JsonObject fiche = new JsonObject();
            fiche.addProperty("name", looked);
            // With no match, the card still carries the name with found false and no other fields.
            fiche.addProperty("found", tid != null);
            if (tid != null) {
                WorldData.PlayerProgress p = QuestManager.getProgress(tid);
                fiche.addProperty("playSec", p.playSec);
                fiche.addProperty("xp", p.xp);
                fiche.addProperty("streak", QuestManager.currentStreak(p));
                fiche.add("ach", AchievementCatalog.buildProgressJson(tid));
            }
            root.add("lookup", fiche);
        }
        // openPanel is forwarded so the client opens the dashboard only on the opening call.
        PacketDistributor.sendToPlayer(player, new ClientHoloPayload(root.toString(), openPanel, "dev"));
    }

    // joueur → nom consulté dans le dashboard
    private final Map<UUID, String> lookupNames = new HashMap<>();
    /**
     * This stores each admin's last dashboard refresh in milliseconds, used by refreshDevMenu's
     * throttle.
     */
    private final Map<UUID, Long> lastDevRefresh = new HashMap<>();

    /** Rafraîchit le dashboard d'un admin qui l'a ouvert (≥ 1 s entre refresh). */
    public void refreshDevMenu(ServerPlayer player) {
        // Only admins who opened the dashboard are refreshed, at most once per 1000 ms. Calls at
        // 0, 400 and 1200 ms refresh at 0 and 1200.
        if (!devViewers.contains(player.getUUID())) return;
        long now = System.currentTimeMillis();
        if (now - lastDevRefresh.getOrDefault(player.getUUID(), 0L) < 1000) return;
        lastDevRefresh.put(player.getUUID(), now);
        openDevMenu(player, false);
    }

    private void handleDevAction(ServerPlayer player, String action, String arg) {
        // Permission is checked again here because handleAction forwards any dev_ action from any
        // client.
        if (!isAdmin(player)) return; // vérifié côté serveur
        UUID id = player.getUUID();
        WorldData.PlayerProgress prog = QuestManager.getProgress(id);
        // ensureDaily runs before the switch, so prog.daily holds the current tasks the slot
        // indices refer to.
        QuestManager.ensureDaily(id);
        try {
            switch (action) {
                case "dev_open" -> { }
                case "dev_complete" -> { // terminer une tâche du jour
                    // A slot outside the task list is ignored. A non-numeric slot throws and is
                    // caught below.
                    int slot = Integer.parseInt(arg);
                    if (slot >= 0 && slot < prog.daily.size()) {
                        WorldData.DailyTask task = prog.daily.get(slot);
                        QuestManager.Quest quest = QuestManager.findQuest(task.id);
                        if (quest != null && !task.done) {
                            // Exactly the missing amount is added through the normal stat path.
                            // For qty 50 with p 32, that is 18.
                            QuestManager.addStat(player, quest.qty() - task.p, quest.stat());
                        }
                    }
                }
                case "dev_progress" -> { // "index:quantité" → ajoute à la stat de la tâche
                    // The argument format is "2:15", which adds 15 to slot 2's stat. A missing
                    // quantity throws an index exception, caught below.
                    String[] parts = arg.split(":");
                    int slot = Integer.parseInt(parts[0]);
                    if (slot >= 0 && slot < prog.daily.size()) {
                        QuestManager.Quest quest = QuestManager.findQuest(prog.daily.get(slot).id);
                        if (quest != null) {
                            QuestManager.addStat(player, Long.parseLong(parts[1]), quest.stat());
                        }
                    }
                }
                case "dev_reroll" -> QuestManager.rerollQuest(player, Integer.parseInt(arg), false);
                case "dev_reroll_free" -> QuestManager.rerollQuest(player, Integer.parseInt(arg), true);
                // The player's salt is bumped before rollDaily is called for them.
                case "dev_redraw" -> { prog.salt++; QuestManager.rollDaily(id, prog); }
                // dayOffset is a static field on QuestManager, so the shift applies to everything
                // that reads it. ensureDaily is then run for this admin only.
                case "dev_nextday" -> { QuestManager.dayOffset++; QuestManager.ensureDaily(id); }
                case "dev_prevday" -> { QuestManager.dayOffset--; QuestManager.ensureDaily(id); }
                case "dev_today" -> { QuestManager.dayOffset = 0; QuestManager.ensureDaily(id); }
                // xp and tokens are clamped at 0, so xp 100 with an argument of -250 ends at 0.
                case "dev_xp" -> prog.xp = Math.max(0, prog.xp + Long.parseLong(arg));
                case "dev_tokens" -> prog.tokens = Math.max(0, prog.tokens + Integer.parseInt(arg));
                case "dev_streak" -> {
                    prog.streak = Math.max(0, Integer.parseInt(arg));
                    // The streak is set directly and lastDay is marked as today, then other
                    // players' open menus are refreshed.
                    prog.lastDay = QuestManager.today();
                    OneBlockMod.getActions().refreshOpenMenus(player);
                }
                case "dev_stat" -> { // "stat|quantité" → ajoute à la stat
                    // The argument format is "stat|quantity". sep > 0 requires a non-empty stat
                    // name before the bar.
                    int sep = arg.indexOf('|');
                    if (sep > 0) QuestManager.addStat(player,
                            Long.parseLong(arg.substring(sep + 1)), arg.substring(0, sep));
                }
                case "dev_ach_grant" -> AchievementCatalog.grant(id, arg);
                case "dev_ach_revoke" -> AchievementCatalog.revoke(id, arg);
                case "dev_reload" -> QuestManager.loadQuests();
                case "dev_depot" -> HotelDeposits.depositInventory(player, arg.equals("all"));
                case "dev_hotel_add" -> { // "id|quantité"
                    int sep = arg.indexOf('|');
                    if (sep > 0) HotelDeposits.depositBlocks(player, arg.substring(0, sep),
                            Long.parseLong(arg.substring(sep + 1)));
                }
                case "dev_reset_me" -> {
                    // The admin's progress entry is removed, then ensureDaily runs for the same
                    // id.
                    getGame().data.prog.remove(id); // progression remise à zéro
                    QuestManager.ensureDaily(id);
                }
                case "dev_lookup" -> lookupNames.put(id, arg.trim()); // consultation joueur
                // Unknown actions return before markDirty and the dashboard refresh.
                default -> { return; }
            }
        } catch (RuntimeException e) {
            sendMessage(player, "§cAction dev invalide : " + action + " " + arg);
        }
        QuestManager.markDirty();
        openDevMenu(player, false);
    }

    /** Envoie l'état du menu au joueur, en l'ouvrant si demandé (onglet optionnel). */
    public void openMenuTab(ServerPlayer player, boolean openPanel, String tab) {
        // Only an opening request marks the menu as open and sends the page. The state is always
        // sent.
        if (openPanel) openMenus.add(player.getUUID());
        if (openPanel) sendMenuPage(player);
        JsonObject state = buildMenuState(player);
        // The optional "tab" property tells the client which tab to show.
        if (tab != null) state.addProperty("tab", tab);
        PacketDistributor.sendToPlayer(player, new ClientHoloPayload(state.toString(), openPanel, "menu"));
    }

    /**
     * The snapshot is rebuilt from scratch on every call. Nothing is diffed, so each refresh
     * resends events, zones, dungeons, and every friend with a conversation of up to 40 messages.
     */
    public JsonObject buildMenuState(ServerPlayer player) {
        WorldData data = getGame().data;
        JsonObject root = new JsonObject();
        root.addProperty("player", player.getGameProfile().name());
        root.addProperty("coins", getGame().getCoins(player.getUUID()));
        root.addProperty("gems", getGame().getGems(player.getUUID()));
        // événements : thème du premier, cases réclamées et récompenses par jour
        List<EventConfig.Event> events = EventConfig.getEnabledEvents();
        // The theme is taken from the first enabled event, or "" when none is enabled.
        root.addProperty("theme", events.isEmpty() ? "" : events.get(0).theme);
        JsonArray eventsJson = new JsonArray();
        // Set.of() as the default reads claims without creating an entry for the player.
        Set<String> claimed = data.claims.getOrDefault(player.getUUID(), Set.of());
        for (EventConfig.Event event : events) {
            JsonObject ev = new JsonObject();
            ev.addProperty("id", event.id);
            ev.addProperty("type", event.type);
            ev.addProperty("name", event.name);
            ev.addProperty("today", event.currentDay());
            ev.addProperty("days", event.maxDay);
            ev.addProperty("allowMissed", event.allowMissed);
            JsonArray claimedDays = new JsonArray();
            JsonArray dayRewards = new JsonArray();
            // Every day from 1 to maxDay is listed. A day without a reward gets an empty label.
            for (int day = 1; day <= event.maxDay; day++) {
                if (claimed.contains(event.id + ":" + day)) claimedDays.add(day);
                EventConfig.EventReward reward = event.rewards.get(day);
                JsonObject dr = new JsonObject();
                dr.addProperty("day", day);
                dr.addProperty("label", reward == null ? "" : reward.describe());
                dayRewards.add(dr);
            }
            ev.add("claimed", claimedDays);
            ev.add("rewards", dayRewards);
            eventsJson.add(ev);
        }
        root.add("events", eventsJson);
        // zones de la carte et leur état
        JsonArray zonesJson = new JsonArray();
        for (ZoneManager.Zone zone : ZoneManager.getZones()) {
            JsonObject z = new JsonObject();
            z.addProperty("id", zone.id());
            // The "island" zone is relabelled as a creation entry when the player has no island
            // yet.
            z.addProperty("name", zone.id().equals("island") && getGame().islandOf(player.getUUID()) == null
                    ? "Créer mon île" : zone.name());
            z.addProperty("desc", zone.id().equals("island") && getGame().data.partyOf(player.getUUID()) != null
                    ? "Île de ta party." : zone.desc());
            z.addProperty("icon", zone.icon());
            z.addProperty("x", zone.x());
            z.addProperty("y", zone.y());
            // "spawn" and "island" are always enabled. Other zones need a stored warp, matching
            // teleportToZone.
            z.addProperty("enabled", zone.id().equals("spawn") || zone.id().equals("island")
                    || data.warps.containsKey(zone.id()));
            zonesJson.add(z);
        }
        root.add("zones", zonesJson);
        // donjons : palier débloqué par joueur, ouverture, monstres,
        // récompenses et statistiques
        JsonArray dungeonsJson = new JsonArray();
        Map<String, Integer> tiers = data.dungeonTier
                .getOrDefault(player.getUUID(), Map.of());
        for (DungeonConfig.Dungeon dungeon : DungeonConfig.getDungeons()) {
            JsonObject d = new JsonObject();
            d.addProperty("id", dungeon.id());
            d.addProperty("name", dungeon.name());
            d.addProperty("color", dungeon.color());
            d.addProperty("desc", dungeon.description());
            d.addProperty("image", dungeon.image());
            d.addProperty("tiers", dungeon.tiers());
            // The unlocked tier defaults to 1 when the player has no entry for this dungeon.
            d.addProperty("unlocked", tiers.getOrDefault(dungeon.id(), 1));
            // "open" uses the same "dungeon_<id>" warp key that enterDungeon teleports to.
            d.addProperty("open", data.warps.containsKey("dungeon_" + dungeon.id()));
            JsonArray mobs = new JsonArray();
            for (DungeonConfig.DungeonMob mob : dungeon.mobs()) {
                JsonObject m = new JsonObject();
                m.addProperty("name", mob.name());
                m.addProperty("image", mob.image());
                mobs.add(m);
            }
            d.add("mobs", mobs);
            JsonArray rewards = new JsonArray();
            dungeon.rewards().forEach(rewards::add);
            d.add("rewards", rewards);
            // statistiques : les sommes enregistrées sont ramenées en moyennes
            WorldData.DungeonStats ds = data.dungeonStats
                    .getOrDefault(player.getUUID(), Map.of()).get(dungeon.id());
            JsonObject stats = new JsonObject();
            int runs = ds == null ? 0 : ds.runs;
            stats.addProperty("runs", runs);
            // Averages are added only when runs > 0, which avoids dividing by zero.
            if (ds != null && runs > 0) {
                // The integer division is avoided by casting to double first, then the result is
                // rounded.
                stats.addProperty("avgRank", (int) Math.round((double) ds.rankSum / runs));
                stats.addProperty("best", ds.best);
            }
            JsonArray aspects = new JsonArray();
            for (RatingConfig.RatingCriterion c : RatingConfig.getCriteria()) {
                JsonObject a = new JsonObject();
                a.addProperty("label", c.label());
                a.addProperty("weight", c.weight());
                if (ds != null && runs > 0) {
                    double avg = ds.sums.getOrDefault(c.id(), 0d) / runs;
                    // The average is shown to one decimal: 7.26 → round(72.6) = 73 → 7.3. The
                    // grade on the next line uses the unrounded value.
                    a.addProperty("avg", Math.round(avg * 10) / 10d);
                    a.addProperty("score", c.gradeFor(avg));
                }
                aspects.add(a);
            }
            stats.add("criteria", aspects);
            d.add("stats", stats);
            dungeonsJson.add(d);
        }
        root.add("dungeons", dungeonsJson);
        // barème de notation des critères
        JsonArray ratingJson = new JsonArray();
        for (RatingConfig.RatingCriterion c : RatingConfig.getCriteria()) {
            JsonObject r = new JsonObject();
            r.addProperty("label", c.label());
            r.addProperty("lower", c.lowerIsBetter());
            r.addProperty("weight", c.weight());
            r.addProperty("s", c.s());
            r.addProperty("a", c.a());
            r.addProperty("b", c.b());
            r.addProperty("c", c.c());
            ratingJson.add(r);
        }
        root.add("rating", ratingJson);
        WorldData.Island island = getGame().islandOf(player.getUUID());
        WorldData.Party party = data.partyOf(player.getUUID());

        // où est-ce qu'on est ?
        String here = "";
        // The island test comes before the spawn test. A player in neither place gets "".
        if (getGame().islandAt(player.blockPosition()) != null) here = "island";
        else if (IslandManager.isInSpawn(player.blockPosition())) here = "spawn";
        root.addProperty("here", here);

        // phase et progression de l'île du joueur
        JsonObject me = new JsonObject();
        me.addProperty("hasIsland", island != null);
        me.addProperty("shared", party != null);
        if (island != null) {
            // The phase comes from the broken count. At the last phase next is null, and nextPhase
            // and nextAt are left out.
            PhaseRegistry.Phase phase = PhaseRegistry.phaseForBroken(island.broken);
            PhaseRegistry.Phase next = PhaseRegistry.nextPhase(phase);
            me.addProperty("broken", island.broken);
            me.addProperty("phase", phase.displayName());
            me.addProperty("phaseStart", phase.start());
            if (next != null) {
                me.addProperty("nextPhase", next.displayName());
                me.addProperty("nextAt", next.start());
            }
        }
        root.add("me", me);

        // party
        JsonObject partyJson = new JsonObject();
        partyJson.addProperty("inParty", party != null);
        if (party != null) {
            // A party without a stored name is shown as "Party".
            partyJson.addProperty("name", party.name == null ? "Party" : party.name);
            partyJson.addProperty("leader", party.leader.equals(player.getUUID()));
            JsonArray members = new JsonArray();
            for (UUID member : party.members) {
                JsonObject m = new JsonObject();
                m.addProperty("uuid", member.toString());
                m.addProperty("name", nameOf(member));
                m.addProperty("leader", member.equals(party.leader));
                members.add(m);
            }
            partyJson.add("members", members);
        }
        UUID inviteParty = partyInvites.get(player.getUUID());
        // The invite is shown only while its party still exists. A stale id stays in partyInvites
        // until an accept uses it up.
        if (inviteParty != null && data.parties.containsKey(inviteParty)) {
            partyJson.addProperty("invitedBy", nameOf(data.parties.get(inviteParty).leader));
        }
        root.add("party", partyJson);

        // amis (avec état pour le message privé : en ligne, île, conversation)
        JsonArray friends = new JsonArray();
        for (UUID friend : data.friends.getOrDefault(player.getUUID(), Set.of())) {
            JsonObject f = new JsonObject();
            f.addProperty("uuid", friend.toString());
            f.addProperty("name", nameOf(friend));
            f.addProperty("online", findPlayer(player, friend) != null);
            f.addProperty("hasIsland", data.islands.containsKey(friend));
            // "trusted" is false when the player has no island.
            f.addProperty("trusted", island != null && island.trusted.contains(friend));
            f.add("thread", dmThread(player.getUUID(), friend));
            friends.add(f);
        }
        root.add("friends", friends);
        JsonArray requests = new JsonArray();
        for (UUID from : friendRequests.getOrDefault(player.getUUID(), Set.of())) {
            JsonObject r = new JsonObject();
            r.addProperty("uuid", from.toString());
            r.addProperty("name", nameOf(from));
            requests.add(r);
        }
        root.add("friendRequests", requests);

        // accès à l'île et îles visitables
        JsonArray trusted = new JsonArray();
        if (island != null) {
            for (UUID t : island.trusted) {
                JsonObject s = new JsonObject();
                s.addProperty("uuid", t.toString());
                s.addProperty("name", nameOf(t));
                trusted.add(s);
            }
        }
        root.add("trusted", trusted);
        JsonArray visitable = new JsonArray();
        for (WorldData.Island other : data.islands.values()) {
            // The player's own island is skipped by object identity. canVisit filters the rest.
            if (other == island) continue;
            if (!getGame().canVisit(player.getUUID(), other)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("owner", other.owner.toString());
            v.addProperty("name", nameOf(other.owner));
            v.addProperty("broken", other.broken);
            // "access" when isMember allows it, otherwise "friend".
            v.addProperty("kind", getGame().isMember(player.getUUID(), other) ? "access" : "friend");
            visitable.add(v);
        }
        root.add("visitable", visitable);

        // en ligne (pour inviter / ajouter)
        JsonArray online = new JsonArray();
        for (ServerPlayer pl : player.level().getServer().getPlayerList().getPlayers()) {
            // The player is left out of the list of online names offered for invites and friend
            // requests.
            if (!pl.getUUID().equals(player.getUUID())) online.add(pl.getGameProfile().name());
        }
        root.add("online", online);
        return root;
    }

    /** Exécute une action envoyée par le menu (JSON). */
    public void handleAction(ServerPlayer player, JsonObject message) {
        // A missing "a" or "arg" becomes "". An empty action reaches the default branch and
        // returns.
        String action = message.has("a") ? message.get("a").getAsString() : "";
        String arg = message.has("arg") ? message.get("arg").getAsString() : "";
        // dev_ actions skip this switch and its catch. handleDevAction checks permission itself.
        if (action.startsWith("dev_")) { // dashboard admin : canal séparé
            handleDevAction(player, action, arg);
            return;
        }
        try {
            switch (action) {
                case "hub" -> teleportToHub(player);
                case "island" -> teleportToIsland(player);
                // UUID.fromString throws IllegalArgumentException on a malformed argument, and
                // Integer.parseInt's NumberFormatException is a subclass, so both are caught
                // below.
                case "visit" -> visit(player, UUID.fromString(arg));
                case "zone" -> teleportToZone(player, arg);
                case "dungeon_pick" -> enterDungeon(player, arg);
                case "event_claim" -> { // arg "eventId:jour"
                    String[] parts = arg.split(":");
                    // "advent:3" calls claimEventDay("advent", 3). An argument that does not split
                    // into exactly two parts is ignored.
                    if (parts.length == 2) claimEventDay(player, parts[0], Integer.parseInt(parts[1]));
                }
                case "island_reset" -> resetIsland(player);
                case "party_create" -> createParty(player, arg);
                case "party_invite" -> inviteToParty(player, arg);
                case "party_accept" -> acceptPartyInvite(player);
                case "party_leave" -> leaveParty(player);
                case "party_disband" -> disbandParty(player);
                case "party_kick" -> kickFromParty(player, UUID.fromString(arg));
                case "friend_add" -> addFriend(player, arg);
                case "friend_accept" -> acceptFriend(player, UUID.fromString(arg));
                case "friend_decline" -> declineFriend(player, UUID.fromString(arg));
                case "friend_remove" -> removeFriend(player, UUID.fromString(arg));
                case "friend_msg" -> { // arg "uuid|texte"
                    int sep = arg.indexOf('|');
                    // The split is at the first '|', so the message text may itself contain '|'. A
                    // leading '|' (empty UUID) is ignored.
                    if (sep > 0) sendDm(player, UUID.fromString(arg.substring(0, sep)),
                            arg.substring(sep + 1));
                }
                case "trust" -> trustByName(player, arg);
                case "trust_friend" -> trustFriend(player, UUID.fromString(arg));
                case "untrust" -> untrustPlayer(player, UUID.fromString(arg));
                case "menu_closed" -> {
                    // Closing clears both the menu and the dashboard open flags, which stops
                    // refreshOpenMenus and refreshDevMenu for this player.
                    openMenus.remove(player.getUUID());
                    devViewers.remove(player.getUUID());
                }
                // "refresh" does nothing here and falls through to the state resend below.
                case "refresh" -> { }
                default -> { return; } // action inconnue : rien à rafraîchir
            }
        } catch (IllegalArgumentException ignored) {
            // A malformed argument ends the call with no state resend.
            return; // argument malformé envoyé par le client
        }
        // hors navigation, on renvoie l'état du menu à jour
        boolean navigated = action.equals("hub") || action.equals("island") || action.equals("visit")
                || action.equals("zone") || action.equals("island_reset")
                || (action.equals("dungeon_pick")
                && getGame().data.warps.containsKey("dungeon_" + arg));
        if (!navigated) {
            // The state is sent without forcing the panel open. The page is not sent again.
            openMenu(player, false);
        }
    }

}
