/*
 * Connects the mod to the NeoForge server. It registers the network payloads, builds the game
 * services when the server starts and drops most of them when it stops, reacts to player, block,
 * mob, kill and craft events, and registers the chat commands. The static fields game, blocks,
 * actions and hud are set together in onServerStarted and cleared together in onServerStopping, so
 * handlers test one of them for null before doing any game work. Commands that act on a player go
 * through runForPlayer, which runs the action and then refreshes that player's open menus. In-game
 * hologram edits all pass through editHologram, which saves and respawns every hologram after a
 * successful change.
 */
package fr.garrinia.oneblock;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import fr.garrinia.oneblock.config.EventConfig;
import fr.garrinia.oneblock.b.WorldData.Island;
import fr.garrinia.oneblock.b.WorldData.Party;
import fr.garrinia.oneblock.c.ClientDungeonPayload;
import fr.garrinia.oneblock.c.ClientEventPayload;
import fr.garrinia.oneblock.c.ClientHoloPayload;
import fr.garrinia.oneblock.c.ClientStatePayload;
import fr.garrinia.oneblock.c.ClientSyncPayload;
import fr.garrinia.oneblock.c.NotifyPayload;
import fr.garrinia.oneblock.c.ServerChatPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("oneblock")
public class OneBlockMod {

    public static final String MOD_ID = "oneblock";

    /**
     * Island state and persistence. It is created in onServerStarted and nulled in
     * onServerStopping; event handlers, suggestion providers and runForPlayer return early while
     * it is null.
     */
    private static IslandManager game;
    /**
     * Handles breaks of an island's origin block. It is ticked every server tick while non-null
     * and called from onBreak only after the origin-block checks pass.
     */
    private static BlockBreakHandler blocks;
    /**
     * Menu logic for every player-facing command and menu packet. It is set in the same step as
     * game, so command lambdas that run through runForPlayer (which checks game) can use it
     * without their own null check.
     */
    private static MenuController actions;
    /**
     * Server ticks left before the one delayed hologram respawn. onServerStarted sets it to 100,
     * which is about five seconds at the normal 20 ticks per second, and onServerTick counts it
     * down to zero.
     */
    private static int cooldown;
    public static MenuController getActions() { return actions; }

    /**
     * Non-null uniquement entre ServerStartedEvent et ServerStoppingEvent.
     */
    public static IslandManager getGame() { return game; }

    public OneBlockMod(IEventBus modBus) {
        modBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.register(this);
    }

    // --- Paquets réseau ---

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version string for every payload registered on this registrar.
        PayloadRegistrar r = event.registrar("1");
        // Six server-to-client payload types, each bound to its own static handler in
        // ClientPackets. The handler lambdas run on the receiving client, so the server never
        // calls them.
        r.playToClient(ClientHoloPayload.TYPE, ClientHoloPayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handleState(p));
        r.playToClient(ClientDungeonPayload.TYPE, ClientDungeonPayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handleTeam(p));
        r.playToClient(ClientStatePayload.TYPE, ClientStatePayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handleResource(p));
        r.playToClient(ClientEventPayload.TYPE, ClientEventPayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handlePage(p));
        r.playToClient(NotifyPayload.TYPE, NotifyPayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handleNotify(p));
        r.playToClient(ClientSyncPayload.TYPE, ClientSyncPayload.CODEC,
                (p, ctx) -> fr.garrinia.oneblock.client.ClientPackets.handleHud(p));

        // Actions de menu soumises par le client.
        r.playToServer(ServerChatPayload.TYPE, ServerChatPayload.CODEC, (p, ctx) -> {
            // Packets from anything that is not a server player, or packets that arrive while no
            // game is running, are dropped before any JSON is parsed.
            if (!(ctx.player() instanceof ServerPlayer sp) || actions == null) return;
            // Malformed JSON, or JSON that is not an object, throws a RuntimeException and is
            // logged, as is any RuntimeException from handleAction. Either way execution
            // continues to the menu refresh below.
            try {
                com.google.gson.JsonObject obj =
                    com.google.gson.JsonParser.parseString(p.json()).getAsJsonObject();
                actions.handleAction(sp, obj);
            } catch (RuntimeException e) {
                LogUtils.getLogger().warn("[OneBlock] Action de menu en échec : {}", p.json(), e);
            }
            // The refresh sits outside the try block. It runs even when parsing or the action
            // failed, so the client's open menus are redrawn from current server state either way.
            actions.refreshOpenMenus(sp);
        });
    }

    // --- Cycle de vie du serveur ---

    private static final HealthAndTeams healthAndTeams = new HealthAndTeams();
    /**
     * Loaded from storage at startup and by /holo reload. It is edited in place by editHologram
     * and respawned in the world through respawnAll.
     */
    private static final HologramManager holos = new HologramManager();
    /**
     * Shared across server restarts in the same JVM, because the field is final and never
     * replaced.
     */
    public static HealthAndTeams getHealthAndTeams() { return healthAndTeams; }

    /**
     * Configs load first. IslandManager is then built, and BlockBreakHandler and HudManager take
     * it as a constructor argument. buildSpawn, the world clock and the hologram chunk forcing
     * follow, and forceChunks depends on game.getLevel() being available.
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        fr.garrinia.oneblock.config.SettingsConfig.load();
        PhaseRegistry.reloadPhases();
        ZoneManager.loadZones();
        fr.garrinia.oneblock.config.DungeonConfig.reload();
        fr.garrinia.oneblock.config.RatingConfig.load();
        EventConfig.load();
        // Every later step that reads game or game.getLevel() must stay after this assignment.
        game = new IslandManager(event.getServer());
        blocks = new BlockBreakHandler(game);
        actions = new MenuController();
        QuestManager.start(event.getServer());
        hud = new HudManager(game);
        healthAndTeams.setupHealthObjective(event.getServer());
        game.buildSpawn();
        applyWorldClock(event.getServer());
        holos.load();
        holos.forceChunks(game.getLevel());
        // Holograms are not respawned here. The respawn is deferred: onServerTick calls respawnAll
        // once this counter reaches zero.
        cooldown = 100; // délai avant de faire réapparaître les hologrammes
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Saving happens before the reference is dropped, so data survives the stop. When no game
        // was ever started, nothing is saved.
        if (game != null) game.save();
        game = null;
        blocks = null;
        // healthAndTeams, holos and cooldown are not reset here. The two final fields keep their
        // state across a restart in the same JVM.
        actions = null;
        hud = null;
    }

    /**
     * Runs after each server tick. blocks and hud are ticked only while a game is running, and
     * QuestManager ticks regardless.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (blocks != null) blocks.tick();
        if (hud != null) hud.tick(event.getServer());
        QuestManager.tick(event.getServer());
        // The short-circuit stops the decrement once the counter is zero, so respawnAll fires
        // exactly once per start. Starting from 100, the hundredth tick brings it to 0 and
        // triggers the respawn, and later ticks leave it at 0.
        if (cooldown > 0 && --cooldown == 0) holos.respawnAll(event.getServer());
    }

    // --- Joueurs ---

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Logins before startup completes or after shutdown begins are ignored entirely, including
        // name recording.
        if (!(event.getEntity() instanceof ServerPlayer player) || game == null) return;
        // Stores the latest profile name under the UUID. The trust, party and friend suggestions
        // read these names, and /trust remove resolves a typed name back to a UUID through this
        // map.
        game.data.names.put(player.getUUID(), player.getGameProfile().name());
        healthAndTeams.updateTeam(player);
        actions.deliverOfflineDms(player);
        actions.sendMenuPage(player);
        // remove returns true only when the UUID was flagged, so the forced trip to spawn happens
        // once and the flag is used up. Saving right away persists the removal.
        if (game.data.hubOnLogin.remove(player.getUUID())) {
            game.teleportToSpawn(player);
            game.save();
        }
        actions.refreshOpenMenus(player);
        // A player who logs in standing inside the spawn area loses the menu items.
        if (IslandManager.isInSpawn(player.blockPosition())) MenuItems.removeMenuItems(player);
        // add returns true only on the first login ever recorded for this UUID. That first login
        // sends the player to spawn, strips the menu items and opens the menu; later logins skip
        // this block.
        if (game.data.seen.add(player.getUUID())) {
            game.teleportToSpawn(player);
            MenuItems.removeMenuItems(player);
            actions.openMenu(player, true);
        }
        // Persists the name, and any new seen entry, added during this login.
        game.save();
    }

    /**
     * HUD state. It is created in onServerStarted after game, nulled on stop, and ticked only
     * while non-null.
     */
    private static HudManager hud;

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Each step is null-checked on its own because logouts can arrive during shutdown, after
        // onServerStopping has cleared the fields.
        if (hud != null) hud.clearObjective(event.getEntity().getUUID());
        if (actions != null) {
            actions.forgetPlayer(event.getEntity().getUUID());
            // The refresh comes after forgetPlayer, so it runs with the leaving player already
            // removed from the controller's state.
            if (event.getEntity() instanceof ServerPlayer leaving) actions.refreshOpenMenus(leaving);
        }
        // The team is removed even when no game is running, because healthAndTeams is never
        // nulled.
        if (event.getEntity() instanceof ServerPlayer sp) healthAndTeams.removeTeam(sp);
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A player with an island respawns on it. A player without one is sent to spawn, and the
        // menu items are stripped there as on login.
        if (!(event.getEntity() instanceof ServerPlayer player) || game == null) return;
        Island island = game.islandOf(player.getUUID());
        if (island != null) game.teleportToIsland(player, island);
        else {
            game.teleportToSpawn(player);
            MenuItems.removeMenuItems(player);
        }
    }

    // --- Aucun mob dans le spawn hors des îles ---

    @SubscribeEvent
    public void onMobJoin(EntityJoinLevelEvent event) {
        // Only Mob entities are checked, so players, items and other non-mob entities always pass.
        if (game == null || !(event.getEntity() instanceof Mob)) return;
        // Mobs joining other dimensions are never blocked.
        if (event.getLevel() != game.getLevel()) return;
        var pos = event.getEntity().blockPosition();
        // Cancelling the join keeps mobs out of the spawn area, except on islands that lie inside
        // that area.
        if (IslandManager.isInSpawn(pos) && game.islandAt(pos) == null) {
            event.setCanceled(true);
        }
    }

    // --- Casser le oneblock ---

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onBreak(net.neoforged.neoforge.event.level.block.BreakBlockEvent event) {
        if (game == null || !(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.level() != game.getLevel()) return;
        // Protection comes first. A player without modify rights at this position cannot break
        // anything here, the origin block included.
        if (!game.canModifyAt(player, event.getPos())) {
            event.setCanceled(true);
            return;
        }
        Island island = game.islandAt(event.getPos());
        // Only the island's origin block gets special handling. Other blocks on the island, and
        // blocks outside any island, break normally.
        if (island == null || !event.getPos().equals(game.originOf(island))) return;

        // The vanilla break is cancelled so the origin block stays in place; breakBlock produces
        // the result of breaking it instead.
        event.setCanceled(true);
        blocks.breakBlock(player, island);
    }

    // --- Quêtes : chaque mob tué, chaque objet fabriqué ---

    @SubscribeEvent
    public void onKill(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Counts only kills whose source entity is a server player, and player victims are
        // skipped. With no game running, nothing is counted.
        if (game == null || !(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getEntity() instanceof net.minecraft.world.entity.player.Player) return;
        // Uses the registry path without its namespace. A zombie kill gives "zombie", so addStat
        // receives amount 1 with the keys "kill" and "kill:zombie".
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType()).getPath();
        QuestManager.addStat(player, 1, "kill", "kill:" + id);
    }

    @SubscribeEvent
    public void onCraft(PlayerEvent.ItemCraftedEvent event) {
        if (game == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        var stack = event.getCrafting();
        if (stack.isEmpty()) return;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // The amount is the size of the crafted stack. Crafting four oak planks at once adds 4 to
        // both "craft" and "craft:oak_planks".
        QuestManager.addStat(player, stack.getCount(), "craft", "craft:" + id);
    }

    // --- Interdire de modifier les îles des autres ---

    @SubscribeEvent
    public void onPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // Placement is checked only in the game's level, so other dimensions are not protected by
        // this handler.
        if (game == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level() == game.getLevel() && !game.canModifyAt(player, event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onInteract(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (game == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Cancelling the right click keeps players without rights from opening containers or using
        // blocks on islands they cannot modify.
        if (player.level() == game.getLevel() && !game.canModifyAt(player, event.getPos())) {
            event.setCanceled(true);
        }
    }

    // --- Clic droit sur les objets du Menu ---

    @SubscribeEvent
    public void onUseItem(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // The menu item and the world map open the menu even outside the game level. Cancelling
        // stops the item's normal use. Other items pass through untouched.
        if (actions == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (MenuItems.isMenuItem(event.getItemStack())) {
            event.setCanceled(true);
            actions.openMenu(player, true);
        } else if (MenuItems.isWorldMap(event.getItemStack())) {
            event.setCanceled(true);
            actions.openMenuTab(player, true, "fullmap");
        }
    }

    // --- Commandes ---

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent event) {
        // Player commands run through runForPlayer, which returns 0 for non-player sources such as
        // the console and while no game is running. Admin branches are gated by the
        // LEVEL_GAMEMASTERS permission check.
        var dispatcher = event.getDispatcher();

        // Menu développeur (/dev) : réservé aux permissions avancées.
        dispatcher.register(Commands.literal("dev")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openDevMenu(p, true))));

        // Plain /depot calls depositInventory with false, and /depot all calls it with true.
        dispatcher.register(Commands.literal("depot")
            .executes(ctx -> runForPlayer(ctx.getSource(),
                    p -> HotelDeposits.depositInventory(p, false)))
            .then(Commands.literal("all")
                .executes(ctx -> runForPlayer(ctx.getSource(),
                        p -> HotelDeposits.depositInventory(p, true)))));

        dispatcher.register(Commands.literal("menu")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenu(p, true))));

        dispatcher.register(Commands.literal("map")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "fullmap"))));

        dispatcher.register(Commands.literal("hub")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.teleportToHub(p))));

        // /spawn is an alias of /hub; both call teleportToHub.
        dispatcher.register(Commands.literal("spawn")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.teleportToHub(p))));

        // greedyString takes the rest of the input, spaces included, as the message. /ic below
        // reads its message the same way.
        dispatcher.register(Commands.literal("p")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.sendPartyChat(p, StringArgumentType.getString(ctx, "message"))))));

        dispatcher.register(Commands.literal("ic")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.sendIslandChat(p, StringArgumentType.getString(ctx, "message"))))));

        // /island : aller sur son île ; /island reset [confirm] : la réinitialiser.
        dispatcher.register(Commands.literal("island")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.teleportToIsland(p)))
                .then(Commands.literal("reset")
                        .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.requestIslandReset(p)))
                        .then(Commands.literal("confirm")
                                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.confirmIslandReset(p))))));

        // Autocomplétion des zones : on tape les premières lettres, le reste se propose.
        dispatcher.register(Commands.literal("zone")
                .then(Commands.argument("id", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                            ZoneManager.getZones().stream().map(ZoneManager.Zone::id).toList(), b))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.teleportToZone(p, StringArgumentType.getString(ctx, "id"))))));

        // Admin : place le point d'une zone à sa position.
        dispatcher.register(Commands.literal("setzone")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("id", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                            ZoneManager.getZones().stream().map(ZoneManager.Zone::id)
                                .filter(id -> !id.equals("spawn") && !id.equals("island")).toList(), b))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.setZoneWarp(p, StringArgumentType.getString(ctx, "id"))))));

        // Commandes admin des événements.
        dispatcher.register(Commands.literal("event")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            // The § codes are Minecraft formatting codes. Each line shows id, name
                            // and an active or inactive tag, and adds the forced day only when
                            // testDay is above zero.
                            StringBuilder msg = new StringBuilder("\u00a76\u00c9v\u00e9nements :");
                            for (EventConfig.Event e : EventConfig.getEvents().values()) {
                                msg.append("\n \u00a7e").append(e.id).append(" \u00a77- ").append(e.name)
                                   .append(e.enabled ? " \u00a7a[ACTIF]" : " \u00a7c[inactif]")
                                   .append(e.testDay > 0 ? " \u00a7d(jour forc\u00e9 " + e.testDay + ")" : "");
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal(msg.toString()), false);
                            return 1;
                        }))
                .then(Commands.literal("enable")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> suggestEvents(b))
                                .executes(ctx -> setEventEnabled(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true))))
                // Remise à zéro d'un événement : le jour forcé et les cadeaux déjà versés.
                .then(Commands.literal("reset")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> suggestEvents(b))
                                .executes(ctx -> {
                                    // Resetting clears the forced day and the claimed gifts but
                                    // leaves the enabled flag unchanged. The config is saved
                                    // before the claims are removed, and every online player's
                                    // menu is then refreshed.
                                    EventConfig.Event gameEvent = EventConfig.getEvent(StringArgumentType.getString(ctx, "id"));
                                    if (gameEvent == null) { ctx.getSource().sendFailure(Component.literal("\u00c9v\u00e9nement inconnu.")); return 0; }
                                    gameEvent.testDay = 0;
                                    EventConfig.save();
                                    int cleared = actions.removeEventClaims(gameEvent.id);
                                    ctx.getSource().sendSuccess(() -> Component.literal("\u00a7a\u00c9v\u00e9nement remis \u00e0 z\u00e9ro (" + cleared + " cadeau(x) effac\u00e9(s))."), true);
                                    refreshPlayers(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("disable")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> suggestEvents(b))
                                .executes(ctx -> setEventEnabled(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false))))
                .then(Commands.literal("day")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> suggestEvents(b))
                                .then(Commands.argument("jour", IntegerArgumentType.integer(0, 31))
                                        .executes(ctx -> {
                                            // The parser bounds jour to 0..31. Zero is reported as
                                            // using the real date, and any other value is reported
                                            // as the forced day.
                                            EventConfig.Event gameEvent = EventConfig.getEvent(StringArgumentType.getString(ctx, "id"));
                                            if (gameEvent == null) { ctx.getSource().sendFailure(Component.literal("\u00c9v\u00e9nement inconnu.")); return 0; }
                                            gameEvent.testDay = IntegerArgumentType.getInteger(ctx, "jour");
                                            EventConfig.save();
                                            // Copied into an effectively final local so the
                                            // message lambda can capture it.
                                            int day = gameEvent.testDay;
                                            ctx.getSource().sendSuccess(() -> Component.literal(day == 0
                                                    ? "\u00a7aDate r\u00e9elle utilis\u00e9e." : "\u00a7aJour forc\u00e9 : " + day), true);
                                            refreshPlayers(ctx.getSource());
                                            return 1;
                                        })))));

        // /oneblock reload : tout recharger sans redémarrer le serveur.
        dispatcher.register(Commands.literal("oneblock")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            // Reloads the same configs as startup, with applyWorldClock placed
                            // after the zones. Managers are not rebuilt and holograms are not
                            // reloaded; /holo reload handles those.
                            fr.garrinia.oneblock.config.SettingsConfig.load();
                            PhaseRegistry.reloadPhases();
                            ZoneManager.loadZones();
                            applyWorldClock(ctx.getSource().getServer());
                            EventConfig.load();
                            fr.garrinia.oneblock.config.DungeonConfig.reload();
                            fr.garrinia.oneblock.config.RatingConfig.load();
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "\u00a7aConfigurations recharg\u00e9es (settings, phases, zones, events)."), true);
                            refreshPlayers(ctx.getSource());
                            return 1;
                        })));

        // The permission requirement sits on the root literal, so every /holo subcommand inherits
        // it. The tree is built on this builder and registered once at the end.
        var holo = Commands.literal("holo").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        holo.then(Commands.literal("list").executes(ctx -> {
            StringBuilder msg = new StringBuilder("\u00a76Hologrammes :");
            for (HologramManager.Hologram h : holos.getHolograms())
                msg.append("\n \u00a7e").append(h.holoId).append(" \u00a77(")
                   .append((int) h.posX).append(", ").append((int) h.posY).append(", ").append((int) h.posZ)
                   .append(") ").append(h.lines.size()).append(" ligne(s)");
            ctx.getSource().sendSuccess(() -> Component.literal(msg.toString()), false);
            return 1;
        }));
        // create is the only action that accepts an id that does not exist yet. Every other action
        // fails on an unknown id inside editHologram.
        holo.then(Commands.literal("create").then(Commands.argument("id", StringArgumentType.word())
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "create", null, null))));
        holo.then(Commands.literal("remove").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b))
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "remove", null, null))));
        holo.then(Commands.literal("move").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b))
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "move", null, null))));
        holo.then(Commands.literal("addline").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b)).then(Commands.argument("texte", StringArgumentType.greedyString())
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "addline",
                StringArgumentType.getString(ctx, "texte"), null)))));
        // ligne is 1-based and bounded to 1..30 by the parser. editHologram also checks it against
        // the current line count.
        holo.then(Commands.literal("setline").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b)).then(Commands.argument("ligne", IntegerArgumentType.integer(1, 30))
            .then(Commands.argument("texte", StringArgumentType.greedyString())
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "setline",
                StringArgumentType.getString(ctx, "texte"), IntegerArgumentType.getInteger(ctx, "ligne")))))));
        holo.then(Commands.literal("removeline").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b)).then(Commands.argument("ligne", IntegerArgumentType.integer(1, 30))
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "removeline",
                null, IntegerArgumentType.getInteger(ctx, "ligne"))))));
        // The parser bounds the size to 0.2..12. It is sent as a string, because editHologram
        // takes text, and parsed back to a float there.
        holo.then(Commands.literal("scale").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b)).then(Commands.argument("taille", FloatArgumentType.floatArg(0.2f, 12f))
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "scale",
                String.valueOf(FloatArgumentType.getFloat(ctx, "taille")), null)))));
        // Suggestions list the four modes, but word() accepts any word, so the value is validated
        // again in editHologram.
        holo.then(Commands.literal("billboard").then(Commands.argument("id", StringArgumentType.word())
            .suggests((ctx, b) -> suggestHolograms(b)).then(Commands.argument("mode", StringArgumentType.word())
            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(List.of("center", "fixed", "vertical", "horizontal"), b))
            .executes(ctx -> editHologram(ctx.getSource(), StringArgumentType.getString(ctx, "id"), "billboard",
                StringArgumentType.getString(ctx, "mode"), null)))));
        // Discards the in-memory holograms for what is in storage, then respawns them all; unsaved
        // in-game state is replaced.
        holo.then(Commands.literal("reload").executes(ctx -> {
            holos.load();
            holos.respawnAll(ctx.getSource().getServer());
            ctx.getSource().sendSuccess(() -> Component.literal("\u00a7aHologrammes recharg\u00e9s."), true);
            return 1;
        }));
        dispatcher.register(holo);

        // /dungeon ouvre l'onglet des donjons du menu.
        dispatcher.register(Commands.literal("dungeon")
            .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "dungeons"))));

        // Un donjon = un warp nommé "dungeon_<id>".
        dispatcher.register(Commands.literal("setwarp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("nom", StringArgumentType.word())
                        .executes(ctx -> runForPlayer(ctx.getSource(), p -> {
                            // Stores the player's exact x, y, z under the given name and saves at
                            // once. Per the confirmation text, a dungeon's warp uses the name
                            // dungeon_<id>.
                            String nom = StringArgumentType.getString(ctx, "nom");
                            game.data.warps.put(nom, new double[]{p.getX(), p.getY(), p.getZ()});
                            game.save();
                            p.sendSystemMessage(Component.literal("\u00a7aPoint \u00a7e" + nom
                                    + " \u00a7ad\u00e9fini ici. (Donjon : nom = dungeon_<id>)"));
                        }))));

        // Saisie manuelle : /dungeonrecord <joueur> <donjon> <morts> <jarres> <temps>
        dispatcher.register(Commands.literal("dungeonrecord")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPlayers(ctx.getSource(), b, false))
                        .then(Commands.argument("donjon", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                    fr.garrinia.oneblock.config.DungeonConfig.getDungeons()
                                        .stream().map(fr.garrinia.oneblock.config.DungeonConfig.Dungeon::id).toList(), b))
                                .then(Commands.argument("morts", DoubleArgumentType.doubleArg(0))
                                        .then(Commands.argument("jarres", DoubleArgumentType.doubleArg(0))
                                                .then(Commands.argument("temps", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> {
                                                            // getPlayerByName only finds connected players, so
                                                            // results cannot be recorded for offline players.
                                                            ServerPlayer target = ctx.getSource().getServer()
                                                                .getPlayerList().getPlayerByName(StringArgumentType.getString(ctx, "joueur"));
                                                            if (target == null) {
                                                                ctx.getSource().sendFailure(Component.literal("Joueur hors-ligne.")); return 0; }
                                                            // The three values go in under the keys deaths, jars
                                                            // and time, the same keys /rating uses for
                                                            // computeGrade.
                                                            java.util.Map<String, Double> r = new java.util.HashMap<>();
                                                            r.put("deaths", DoubleArgumentType.getDouble(ctx, "morts"));
                                                            r.put("jars", DoubleArgumentType.getDouble(ctx, "jarres"));
                                                            r.put("time", DoubleArgumentType.getDouble(ctx, "temps"));
                                                            // recordDungeonRun returns an index into
                                                            // RatingConfig.GRADES, which is used directly to
                                                            // name the grade.
                                                            int rank = actions.recordDungeonRun(target.getUUID(), StringArgumentType.getString(ctx, "donjon"), r);
                                                            String grade = fr.garrinia.oneblock.config.RatingConfig.GRADES[rank];
                                                            ctx.getSource().sendSuccess(() -> Component.literal("\u00a7aExpédition enregistrée : rang \u00a7e" + grade), true);
                                                            // Opens the target's menu with false, the same flag
                                                            // refreshPlayers uses.
                                                            actions.openMenu(target, false);
                                                            return 1; })))))));

        // Simulation de cotation : morts/jarres/temps → note.
        dispatcher.register(Commands.literal("rating")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("morts", DoubleArgumentType.doubleArg(0)).then(Commands.argument("jarres", DoubleArgumentType.doubleArg(0))
                        .then(Commands.argument("temps", DoubleArgumentType.doubleArg(0)).executes(ctx -> {
                            // Computes a grade from the same three keys as /dungeonrecord but
                            // records nothing; it only simulates the rating.
                            java.util.Map<String, Double> r = new java.util.HashMap<>();
                            r.put("deaths", DoubleArgumentType.getDouble(ctx, "morts"));
                            r.put("jars", DoubleArgumentType.getDouble(ctx, "jarres"));
                            r.put("time", DoubleArgumentType.getDouble(ctx, "temps"));
                            String grade = fr.garrinia.oneblock.config.RatingConfig.computeGrade(r);
                            ctx.getSource().sendSuccess(() -> Component.literal("\u00a76Note obtenue : \u00a7e\u00a7l" + grade), false);
                            return 1; })))));

        // Messages privés en dehors du menu : autocomplétion sur la liste d'amis.
        dispatcher.register(Commands.literal("mp")
                .then(Commands.argument("ami", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestFriends(ctx.getSource(), b))
                        .then(Commands.argument("message", StringArgumentType.greedyString())
                                .executes(ctx -> runForPlayer(ctx.getSource(),
                                        p -> actions.sendDmByName(p, StringArgumentType.getString(ctx, "ami"),
                                                StringArgumentType.getString(ctx, "message")))))));

        // The message is the rest of the line. Choosing whom to reply to is left to replyToDm.
        dispatcher.register(Commands.literal("r")
                .then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.replyToDm(p, StringArgumentType.getString(ctx, "message"))))));

        // Bare /friend opens the friends tab. add and accept suggest online players, while remove
        // suggests names from the caller's friend list.
        dispatcher.register(Commands.literal("friend")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "friends")))
                .then(Commands.literal("add").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPlayers(ctx.getSource(), b, false))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.addFriend(p, StringArgumentType.getString(ctx, "joueur"))))))
                .then(Commands.literal("accept").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPlayers(ctx.getSource(), b, false))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.acceptFriendByName(p, StringArgumentType.getString(ctx, "joueur"))))))
                .then(Commands.literal("remove").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestFriends(ctx.getSource(), b))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.removeFriendByName(p, StringArgumentType.getString(ctx, "joueur")))))));

        // create without a name passes null to createParty. invite suggests only online players
        // who have no party yet (free = true), and kick suggests the caller's party members.
        dispatcher.register(Commands.literal("party")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "party")))
                .then(Commands.literal("create")
                        .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.createParty(p, null)))
                        .then(Commands.argument("nom", StringArgumentType.word())
                                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.createParty(p, StringArgumentType.getString(ctx, "nom"))))))
                .then(Commands.literal("accept").executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.acceptPartyInvite(p))))
                .then(Commands.literal("leave").executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.leaveParty(p))))
                .then(Commands.literal("disband").executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.disbandParty(p))))
                .then(Commands.literal("info").executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "party"))))
                .then(Commands.literal("invite").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPlayers(ctx.getSource(), b, true))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.inviteToParty(p, StringArgumentType.getString(ctx, "joueur"))))))
                .then(Commands.literal("kick").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPartyMembers(ctx.getSource(), b))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.kickFromPartyByName(p, StringArgumentType.getString(ctx, "joueur")))))));

        // add resolves the name in trustByName. remove resolves it here against the recorded
        // names, so players who are offline but have logged in before can still be removed.
        dispatcher.register(Commands.literal("trust")
                .executes(ctx -> runForPlayer(ctx.getSource(), p -> actions.openMenuTab(p, true, "trust")))
                .then(Commands.literal("add").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestPlayers(ctx.getSource(), b, false))
                        .executes(ctx -> runForPlayer(ctx.getSource(),
                                p -> actions.trustByName(p, StringArgumentType.getString(ctx, "joueur"))))))
                .then(Commands.literal("remove").then(Commands.argument("joueur", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestTrusted(ctx.getSource(), b))
                        .executes(ctx -> runForPlayer(ctx.getSource(), p -> {
                            String nom = StringArgumentType.getString(ctx, "joueur");
                            // Matches the first UUID whose last recorded name equals the input,
                            // ignoring case. If two UUIDs share that name, whichever the stream
                            // yields first is untrusted. With no match, the player gets "Joueur
                            // inconnu.".
                            game.data.names.entrySet().stream()
                                .filter(e -> e.getValue().equalsIgnoreCase(nom)).findFirst()
                                .ifPresentOrElse(e -> actions.untrustPlayer(p, e.getKey()),
                                    () -> p.sendSystemMessage(Component.literal("\u00a7cJoueur inconnu.")));
                        })))));
    }

    // --- Autocomplétions ---

    /** Joueurs de confiance de son île, pour le /trust remove. */
    private CompletableFuture<Suggestions> suggestTrusted(CommandSourceStack stack, SuggestionsBuilder builder) {
        // Yields nothing for the console, while no game runs, or for a caller without an island. A
        // trusted UUID without a recorded name is suggested as its UUID string.
        List<String> names = new ArrayList<>();
        if (game != null && stack.getEntity() != null) {
            Island island = game.islandOf(stack.getEntity().getUUID());
            if (island != null) for (UUID id : island.trusted)
                names.add(game.data.names.getOrDefault(id, id.toString()));
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    /** Membres de la team, sauf soi-même, pour le /party kick. */
    private CompletableFuture<Suggestions> suggestPartyMembers(CommandSourceStack stack, SuggestionsBuilder builder) {
        // The caller is skipped so they are not offered as their own kick target; other members
        // without a recorded name appear as their UUID string.
        List<String> names = new ArrayList<>();
        if (game != null && stack.getEntity() != null) {
            Party party = game.data.partyOf(stack.getEntity().getUUID());
            if (party != null) for (UUID id : party.members)
                if (!id.equals(stack.getEntity().getUUID()))
                    names.add(game.data.names.getOrDefault(id, id.toString()));
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    /** Joueurs en ligne, sauf soi-même. */
    private CompletableFuture<Suggestions> suggestPlayers(CommandSourceStack stack, SuggestionsBuilder builder,
                                                          boolean free) {
        // Lists the online players' profile names.
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : stack.getServer().getPlayerList().getPlayers()) {
            // For a console source the comparison is against null and is always false, so the
            // console is offered every online player.
            if (p.getUUID().equals(stack.getEntity() == null ? null : stack.getEntity().getUUID())) continue;
            // Avec free, on écarte les joueurs qui ont déjà une team.
            if (free && game != null && game.data.partyOf(p.getUUID()) != null) continue;
            names.add(p.getGameProfile().name());
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    private CompletableFuture<Suggestions> suggestFriends(CommandSourceStack stack, SuggestionsBuilder builder) {
        // A caller with no friends entry falls back to an empty set, giving no suggestions rather
        // than an error.
        List<String> names = new ArrayList<>();
        if (game != null && stack.getEntity() != null)
            for (UUID f : game.data.friends.getOrDefault(stack.getEntity().getUUID(), Set.of()))
                names.add(game.data.names.getOrDefault(f, f.toString()));
        return SharedSuggestionProvider.suggest(names, builder);
    }

    // --- Événements calendaires (/event) ---

    private CompletableFuture<Suggestions> suggestEvents(SuggestionsBuilder b) {
        // Suggests the keys of the events map, which getEvent is then given as the id.
        return SharedSuggestionProvider.suggest(EventConfig.getEvents().keySet(), b);
    }

    /**
     * Enabling only sets the flag. Disabling also clears the forced day and, while actions exists,
     * the claimed gifts. The config is saved in both cases, and all online menus are refreshed.
     */
    private int setEventEnabled(CommandSourceStack src, String id, boolean enabled) {
        EventConfig.Event e = EventConfig.getEvent(id);
        if (e == null) { src.sendFailure(Component.literal("\u00c9v\u00e9nement inconnu : " + id)); return 0; }
        e.enabled = enabled;
        if (!enabled) {
            e.testDay = 0; // désactiver = remise à zéro du jour forcé et des cadeaux
            if (actions != null) actions.removeEventClaims(id);
        }
        EventConfig.save();
        src.sendSuccess(() -> Component.literal((enabled ? "\u00a7a\u00c9v\u00e9nement activ\u00e9 : "
                : "\u00a7e\u00c9v\u00e9nement d\u00e9sactiv\u00e9 et remis \u00e0 z\u00e9ro : ") + e.name), true);
        refreshPlayers(src);
        return 1;
    }

    /** Renvoie le menu actualisé à tous les joueurs connectés. */
    private void refreshPlayers(CommandSourceStack src) {
        // While no game runs there is no menu to refresh, so nothing is sent.
        if (actions == null) return;
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers())
            actions.openMenu(p, false);
    }

    // --- Hologrammes (édition depuis le jeu) ---

    private CompletableFuture<Suggestions> suggestHolograms(SuggestionsBuilder builder) {
        // Suggests the ids of the holograms currently held in memory.
        return SharedSuggestionProvider.suggest(
                holos.getHolograms().stream().map(h -> h.holoId).toList(), builder);
    }

    /**
     * The hologram is looked up once; create requires it to be absent and every other action
     * requires it to exist. A failing check sends a message and returns 0 without saving. After a
     * successful branch every hologram is saved and respawned, not just the edited one.
     */
    private int editHologram(CommandSourceStack src, String id, String action, String text, Integer line) {
        HologramManager.Hologram holo = holos.findHologram(id);
        Vec3 here = src.getPosition();
        switch (action) {
            case "create" -> {
                if (holo != null) { src.sendFailure(Component.literal("Cet identifiant existe déjà.")); return 0; }
                holo = new HologramManager.Hologram();
                holo.holoId = id;
                // Positions are rounded to a tenth of a block, and the height sits 1.5 above the
                // source. A source at x = 12.34, y = 64.0 gives posX 12.3 (round(123.4) = 123) and
                // posY 65.5.
                holo.posX = Math.round(here.x * 10) / 10.0;
                holo.posY = Math.round((here.y + 1.5) * 10) / 10.0;
                holo.posZ = Math.round(here.z * 10) / 10.0;
                // A new hologram starts with one placeholder line using & formatting codes, so it
                // shows something as soon as it spawns.
                holo.lines.add("&6&lNouveau texte");
                holos.getHolograms().add(holo);
            }
            default -> {
                if (holo == null) { src.sendFailure(Component.literal("Hologramme inconnu : " + id)); return 0; }
                switch (action) {
                    case "remove" -> holos.getHolograms().remove(holo);
                    // Moves the hologram to the caller's position, rounded the same way as create.
                    case "move" -> {
                        holo.posX = Math.round(here.x * 10) / 10.0;
                        holo.posY = Math.round((here.y + 1.5) * 10) / 10.0;
                        holo.posZ = Math.round(here.z * 10) / 10.0;
                    }
                    case "addline" -> holo.lines.add(text);
                    case "setline" -> {
                        // Only the upper bound needs checking, because the parser already keeps
                        // line at 1 or more. With 3 lines, setline 4 fails and setline 3 replaces
                        // index 2.
                        if (line > holo.lines.size()) {
                            src.sendFailure(Component.literal("Il n'y a que " + holo.lines.size() + " ligne(s)."));
                            return 0;
                        }
                        holo.lines.set(line - 1, text);
                    }
                    case "removeline" -> {
                        if (line > holo.lines.size()) {
                            src.sendFailure(Component.literal("Il n'y a que " + holo.lines.size() + " ligne(s)."));
                            return 0;
                        }
                        holo.lines.remove(line - 1);
                    }
                    // The text was produced by String.valueOf from a float already bounded by the
                    // parser.
                    case "scale" -> holo.scale = Float.parseFloat(text);
                    case "billboard" -> {
                        // Rejects any word outside the four supported modes, since the command
                        // argument accepts any single word.
                        if (!List.of("center", "fixed", "vertical", "horizontal").contains(text)) {
                            src.sendFailure(Component.literal("Mode : center, fixed, vertical ou horizontal."));
                            return 0;
                        }
                        holo.billboard = text;
                    }
                    // An unrecognised action returns 0 with no message and nothing saved.
                    default -> { return 0; }
                }
            }
        }
        // Saving comes before the respawn, so a later /holo reload brings back the same state that
        // is now shown.
        holos.save();
        holos.respawnAll(src.getServer());
        src.sendSuccess(() -> Component.literal("§aHologramme §e" + id + "§a : " + action + " ✔"), true);
        return 1;
    }

    /** Applique la config d'horloge : heure figée à la valeur choisie, météo claire et figée. */
    private void applyWorldClock(net.minecraft.server.MinecraftServer server) {
        // Commands run with the server's own command source. A negative fixedTime leaves the day
        // cycle untouched, and clearWeather controls the weather part separately.
        CommandSourceStack cmd = server.createCommandSourceStack();
        var cs = server.getCommands();
        if (fr.garrinia.oneblock.config.SettingsConfig.fixedTime >= 0) {
            // gamerule advance_time false, puis horloge réglée sur l'heure voulue et figée
            cs.performPrefixedCommand(cmd, "gamerule advance_time false");
            try {
                // Looks up the overworld clock in the WORLD_CLOCK registry. A RuntimeException
                // from the lookup or the clock calls is logged by the catch below, so startup and
                // /oneblock reload continue with the time unfrozen.
                var key = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.WORLD_CLOCK,
                    net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));
                var holder = server.registryAccess()
                    .lookupOrThrow(net.minecraft.core.registries.Registries.WORLD_CLOCK).getOrThrow(key);
                // The clock is paused before its tick count is set, so it stays at fixedTime
                // instead of moving on.
                server.clockManager().setPaused(holder, true);
                server.clockManager().setTotalTicks(holder, fr.garrinia.oneblock.config.SettingsConfig.fixedTime);
                LogUtils.getLogger()
                    .info("[OneBlock] Horloge figée à {} ticks (lever du soleil)", server.clockManager().getTotalTicks(holder));
            } catch (RuntimeException e) {
                LogUtils.getLogger().warn("[OneBlock] Impossible de figer l'heure", e);
            }
        }
        if (fr.garrinia.oneblock.config.SettingsConfig.clearWeather) {
            // Stops weather from changing and then clears it, so the clear weather persists.
            cs.performPrefixedCommand(cmd, "gamerule advance_weather false");
            cs.performPrefixedCommand(cmd, "weather clear");
        }
    }

    /**
     * Returns 0, so the command fails silently, for non-player sources and while no game runs.
     * After the action, the player's open menus are refreshed so they show its effect.
     */
    private int runForPlayer(CommandSourceStack source, Consumer<ServerPlayer> action) {
        if (!(source.getEntity() instanceof ServerPlayer player) || game == null) return 0;
        action.accept(player);
        actions.refreshOpenMenus(player);
        return 1;
    }
}
