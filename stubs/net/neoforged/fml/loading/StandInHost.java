// Stand-in for NeoForge's loader and Minecraft's integrated game (not served by any registry).
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * One JVM with an integrated server and one client, as single-player runs: loads the mods found
 * beside their neoforge.mods.toml as the loader does, starts the server in the working directory,
 * then takes one host action a line and prints what the players see.
 */
public final class StandInHost {
    private final PrintStream out;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<Identifier, PayloadRegistrar.Registration<?>> payloads;
    private final Map<Identifier, net.neoforged.neoforge.client.gui.GuiLayer> layers;
    private final List<KeyMapping> keys;
    private final MinecraftServer server;
    private final Minecraft mc = Minecraft.getInstance();
    private ServerPlayer clientPlayer, actor;
    /** What the client was sent for the tab list and the sidebar. */
    private Component tabHeader = Component.empty(), tabFooter = Component.empty(), sidebarTitle;
    private final Map<String, Object[]> sidebar = new LinkedHashMap<>();

    public StandInHost(PrintStream out) {
        this.out = out;
        writeClientConfig();
        for (Class<?> c : modClasses()) load(c);
        Rinku.initialize();
        payloads = modBus.post(new RegisterPayloadHandlersEvent()).registrations();
        keys = modBus.post(new RegisterKeyMappingsEvent()).mappings();
        layers = modBus.post(new RegisterGuiLayersEvent()).layers();
        ConnectScreen.listener = a -> out.println("[client] connexion automatique vers " + a + " (aucune connexion ouverte ici)");
        mc.gui.setScreen(new TitleScreen());

        // The world is kept in a folder named world under the working directory, whereas a
        // single-player world lives under the saves folder.
        server = new MinecraftServer(Path.of("world"));
        server.console = line -> out.println("[console] " + line);
        server.getCommands().performedListener = line -> out.println("[commande] " + line);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        out.println("[hôte] serveur démarré, niveaux :" + levelsLine());
    }

    public MinecraftServer server() { return server; }

    private String levelsLine() {
        StringBuilder sb = new StringBuilder();
        for (ServerLevel l : server.getAllLevels()) sb.append(' ').append(l.dimension().location());
        return sb.toString();
    }

    /** A run here connects to this machine: the client config is written before the mod writes its default. */
    private static void writeClientConfig() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("oneblock-client.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, "{\n  \"autoConnect\": true,\n  \"serverAddress\": \"127.0.0.1:25565\",\n  \"serverName\": \"Ce poste\"\n}\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- chargement des mods ----

    /** Classes carrying @Mod or @EventBusSubscriber in every classpath root that holds a neoforge.mods.toml. */
    private List<Class<?>> modClasses() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (var url : java.util.Collections.list(getClass().getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path root = Path.of(url.toURI()).getParent().getParent();
                String toml = Files.readString(root.resolve("META-INF/neoforge.mods.toml"));
                var m = java.util.regex.Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
                while (m.find()) mixins(root.resolve(m.group(1)));
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                        if (annotated(p)) found.add(Class.forName(root.relativize(p).toString().replace(".class", "").replace('/', '.')));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Chargement des mods impossible", e);
        }
        return found;
    }

    private static boolean annotated(Path classFile) throws IOException {
        boolean[] hit = {false};
        new ClassReader(Files.readAllBytes(classFile)).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                hit[0] |= desc.equals("Lnet/neoforged/fml/common/Mod;") || desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;");
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return hit[0];
    }

    private static void mixins(Path config) throws IOException {
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        for (String side : new String[]{"mixins", "client"})
            if (json.has(side)) for (JsonElement e : json.getAsJsonArray(side))
                MixinHooks.add(json.get("package").getAsString() + "." + e.getAsString());
    }

    /** Constructs an @Mod class (its IEventBus parameter gets the mod bus) and registers an @EventBusSubscriber class. */
    private void load(Class<?> c) {
        try {
            if (c.isAnnotationPresent(Mod.class) && List.of(c.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                Constructor<?> ctor = c.getConstructors()[0];
                Object[] args = new Object[ctor.getParameterCount()];
                // Only IEventBus parameters are filled; a NeoForge mod constructor may also take
                // its ModContainer or the Dist, which would get null here.
                for (int i = 0; i < args.length; i++) if (ctor.getParameterTypes()[i] == IEventBus.class) args[i] = modBus;
                ctor.newInstance(args);
            }
            // The annotation's sides and modid are not read, so every such class is subscribed,
            // while NeoForge registers one only on the sides its value lists.
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribe(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod non chargé : " + c.getName(), e);
        }
    }

    /** Each static @SubscribeEvent method goes on the bus of its event: the mod bus for mod-bus events. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
            m.setAccessible(true);
            Class<Event> type = (Class<Event>) m.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(sub.priority(), sub.receiveCanceled(), type, e -> {
                try { m.invoke(null, e); } catch (ReflectiveOperationException ex) { throw new IllegalStateException(ex); }
            });
        }
    }

    // ---- réseau : ce que chaque joueur reçoit ----

    private void receive(ServerPlayer to, Packet packet) {
        // Unlike a game client, which handles every packet, only the kinds tested below have an
        // effect and any other packet is dropped. The tab list and sidebar are followed for the
        // client's player only, and every display-objective packet clears the sidebar whatever it
        // names.
        String who = "[" + to.getGameProfile().name() + "] ";
        boolean client = to == clientPlayer;
        if (packet instanceof ClientboundSystemChatPacket p) {
            out.println(who + (p.overlay() ? "(barre d'action) " : "") + p.content().getString());
            if (client && !p.overlay()) NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(p.content(), true));
        } else if (packet instanceof ClientboundSetTitleTextPacket p) out.println(who + "titre : " + p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) out.println(who + "sous-titre : " + p.text().getString());
        else if (packet instanceof ClientboundSoundPacket p) out.println(who + "son : " + p.sound().location());
        else if (packet instanceof ClientboundCustomPayloadPacket p) payload(to, p.payload());
        else if (client && packet instanceof ClientboundTabListPacket p) { tabHeader = p.header(); tabFooter = p.footer(); }
        else if (client && packet instanceof ClientboundSetObjectivePacket p) sidebarTitle = p.displayName();
        else if (client && packet instanceof ClientboundSetDisplayObjectivePacket p) sidebar.clear();
        else if (client && packet instanceof ClientboundSetScorePacket p)
            sidebar.put(p.owner(), new Object[]{p.score(), p.display().map(Component::getString).orElse(p.owner())});
    }

    /** A payload crosses through its codec; the client's handler runs for the client's player. */
    @SuppressWarnings("unchecked")
    private void payload(ServerPlayer to, CustomPacketPayload sent) {
        var reg = (PayloadRegistrar.Registration<CustomPacketPayload>) payloads.get(sent.type().id());
        if (reg == null || !reg.toClient()) throw new IllegalStateException("Paquet non enregistré vers le client : " + sent.type().id());
        CustomPacketPayload read = reg.roundTrip(sent);
        String id = sent.type().id().getPath();
        if (!id.equals("sync") && !id.equals("dungeon"))
            out.println("[" + to.getGameProfile().name() + "] paquet " + sent.type().id() + " : " + abbreviate(read.toString()));
        // The handler's context returns null for the player, whereas NeoForge's client-side
        // context gives the local player.
        if (to == clientPlayer) reg.handler().handle(read, () -> null);
    }

    @SuppressWarnings("unchecked")
    private void toServer(CustomPacketPayload sent) {
        var reg = (PayloadRegistrar.Registration<CustomPacketPayload>) payloads.get(sent.type().id());
        if (reg == null || reg.toClient()) throw new IllegalStateException("Paquet non enregistré vers le serveur : " + sent.type().id());
        out.println("[client] paquet " + sent.type().id() + " : " + abbreviate(sent.toString()));
        ServerPlayer sender = clientPlayer;
        reg.handler().handle(reg.roundTrip(sent), () -> sender);
    }

    private static String abbreviate(String s) {
        String one = s.replaceAll("\\s+", " ");
        return one.length() > 160 ? one.substring(0, 160) + "… (" + s.length() + " caractères)" : one;
    }

    // ---- actions ----

    /** Runs one host action; errors in it are printed, not thrown. */
    public void run(String line) {
        // Trailing spaces stay: "complete /party " asks for what follows the word.
        line = line.stripLeading().replaceAll("[\\r\\n]+$", "");
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.split(" +");
        try {
            if (line.startsWith("/")) { command(actor(), line.substring(1)); return; }
            switch (w[0]) {
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "as" -> actor = server.getPlayerList().getPlayerByName(w[1]);
                case "complete" -> complete(line.substring(line.indexOf(' ') + 1).stripLeading().replaceFirst("^/", ""));
                case "break" -> showEffects(() -> breakBlock(w.length > 3 ? pos(w, 1) : actor().blockPosition().below()));
                case "place" -> place(pos(w, 1));
                case "use" -> out.println(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(actor(), pos(w, 1))).isCanceled()
                        ? "[hôte] clic droit refusé" : "[hôte] clic droit accepté");
                case "give" -> give(w);
                case "useitem" -> out.println(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(actor(), actor().getMainHandItem())).isCanceled()
                        ? "[hôte] utilisation de l'objet interceptée" : "[hôte] objet utilisé");
                case "kill" -> kill(w[1]);
                case "craft" -> craft(w[1], Integer.parseInt(w[2]));
                case "tp" -> actor().teleportTo(actor().level(), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), java.util.Set.of(), 0, 0, true);
                case "mob" -> mob(w[1], pos(w, 2));
                case "respawn" -> respawn();
                case "quit" -> quit(actor());
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "creative" -> actor().setCreative(w[1].equals("on"));
                case "screen" -> mc.gui.setScreen(switch (w[1]) { case "title" -> new TitleScreen(); case "pause" -> new PauseScreen(true); default -> new ChatScreen(); });
                case "click" -> click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "key" -> { for (KeyMapping k : keys) if (k.getName().endsWith("." + w[1])) KeyMapping.click(k.getKeyCode()); tick(1); }
                case "render" -> render();
                case "page" -> page(line.substring(4).strip());
                case "stop" -> stop();
                default -> out.println("[hôte] action inconnue : " + w[0]);
            }
        } catch (RuntimeException e) {
            out.println("[hôte] erreur : " + e);
        }
    }

    private ServerPlayer actor() {
        if (actor == null) throw new IllegalStateException("aucun joueur : join <nom>");
        return actor;
    }

    private static BlockPos pos(String[] w, int i) { return BlockPos.containing(Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2])); }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        p.connection = new ServerGamePacketListenerImpl(packet -> receive(p, packet));
        p.setPermissionLevel(op ? 4 : 0);
        // Every joining player appears at 0.5, 100, 0.5 in the overworld, not at the world's spawn
        // point as in the game.
        p.setPos(0.5, 100, 0.5);
        server.overworld().addFreshEntity(p);
        server.getPlayerList().add(p);
        if (clientPlayer == null) {
            clientPlayer = p;
            ClientPacketListener conn = new ClientPacketListener(cmd -> command(clientPlayer, cmd), this::toServer);
            mc.setConnection(conn);
            mc.player = new LocalPlayer(conn);
            mc.gui.setScreen(null);
        }
        if (mc.getConnection() != null) for (ServerPlayer o : server.getPlayerList().getPlayers()) mc.getConnection().putPlayerInfo(o.getGameProfile());
        actor = p;
        out.println("[hôte] " + name + " rejoint la partie" + (op ? " (op)" : ""));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void quit(ServerPlayer p) {
        // The client leaves its screen while still connected, then the server sees the logout.
        if (p == clientPlayer) mc.gui.setScreen(new TitleScreen());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().remove(p);
        p.level().removeEntity(p);
        if (mc.getConnection() != null) mc.getConnection().removePlayerInfo(p.getUUID());
        if (p == clientPlayer) { clientPlayer = null; mc.player = null; mc.setConnection(null); }
        actor = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().get(0);
        out.println("[hôte] " + p.getGameProfile().name() + " quitte la partie");
    }

    /** A player's command; a syntax error or a failure is sent back to the player in red. */
    private void command(ServerPlayer p, String cmd) {
        out.println("[" + p.getGameProfile().name() + "] > /" + cmd);
        try {
            server.getCommands().getDispatcher().execute(cmd, p.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            p.sendSystemMessage(Component.literal(e.getMessage()).withStyle(s -> s.withColor(0xFF5555)));
        }
    }

    private void complete(String partial) {
        var parse = server.getCommands().getDispatcher().parse(partial, actor().createCommandSourceStack());
        List<String> list = new ArrayList<>();
        for (Suggestion s : server.getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList()) list.add(s.getText());
        out.println("[hôte] suggestions : " + list);
    }

    /** As the game does: the break event, then the block goes and drops what the tool allows. */
    private void breakBlock(BlockPos pos) {
        ServerPlayer p = actor();
        BlockState state = p.level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(p, pos)).isCanceled()) {
            out.println("[hôte] événement de casse en " + pos + " annulé, bloc : " + BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath() + " → "
                    + BuiltInRegistries.BLOCK.getKey(p.level().getBlockState(pos).getBlock()).getPath());
            return;
        }
        // Unlike the game, mining here neither wears the tool nor drops experience. Drops appear
        // at the block's centre with no motion, where Minecraft gives them a random offset.
        p.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        if (!p.isCreative() && p.getMainHandItem().isCorrectToolForDrops(state))
            for (ItemStack drop : Block.getDrops(state, p.level(), pos, null, p, p.getMainHandItem()))
                p.level().addFreshEntity(new ItemEntity(p.level(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, drop, 0, 0, 0));
        out.println("[hôte] bloc " + BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath() + " cassé en " + pos);
    }

    /** Runs an action, then prints what it added to the actor's level: items dropped, mobs, particles sent. */
    private void showEffects(Runnable action) {
        ServerLevel level = actor().level();
        List<Entity> before = level.getAllEntities();
        Map<String, Integer> particles = new LinkedHashMap<>(level.particlesSent);
        action.run();
        for (Entity e : level.getAllEntities()) {
            if (before.contains(e) || e instanceof ServerPlayer) continue;
            out.println(e instanceof ItemEntity item ? "[hôte] objet lâché : " + item.getItem()
                    : "[hôte] " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath() + " apparu en " + e.blockPosition());
        }
        List<String> sent = new ArrayList<>();
        level.particlesSent.forEach((kind, n) -> { int more = n - particles.getOrDefault(kind, 0); if (more > 0) sent.add(kind + " ×" + more); });
        if (!sent.isEmpty()) out.println("[hôte] particules : " + String.join(", ", sent));
    }

    private void place(BlockPos pos) {
        ServerPlayer p = actor();
        if (!(p.getMainHandItem().getItem() instanceof BlockItem item)) { out.println("[hôte] aucun bloc en main"); return; }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(p, pos, item.getBlock().defaultBlockState())).isCanceled()) {
            out.println("[hôte] pose en " + pos + " refusée");
            return;
        }
        p.level().setBlockAndUpdate(pos, item.getBlock().defaultBlockState());
        if (!p.isCreative()) p.getMainHandItem().shrink(1);
        out.println("[hôte] bloc posé en " + pos);
    }

    /** give &lt;item&gt; [count] [name…]: into the first free slot; the first item given lands in the main hand. */
    private void give(String[] w) {
        var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
        ItemStack stack = new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1);
        if (w.length > 3) stack.setCustomName(Component.literal(String.join(" ", List.of(w).subList(3, w.length))));
        out.println(actor().getInventory().add(stack) ? "[hôte] reçu : " + stack : "[hôte] inventaire plein");
    }

    private void kill(String type) {
        EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type));
        ServerPlayer p = actor();
        Entity target = null;
        for (Entity e : p.level().getAllEntities()) if (e.getType() == t && target == null) target = e;
        if (target == null) target = t.create(p.level());
        if (!(target instanceof LivingEntity victim)) { out.println("[hôte] rien à tuer : " + type); return; }
        // The event's cancellation is ignored and the victim is discarded either way, while in
        // NeoForge a cancelled LivingDeathEvent stops the death.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(p)));
        victim.discard();
        out.println("[hôte] " + type + " tué par " + p.getGameProfile().name());
    }

    private void craft(String item, int count) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item)), count);
        // No recipe is checked and no ingredients are used up: the event fires and the stack is
        // simply added, unlike crafting in the game.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(actor(), stack));
        actor().getInventory().add(stack);
        out.println("[hôte] fabriqué : " + stack);
    }

    private void mob(String type, BlockPos pos) {
        Entity e = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type)).spawn(actor().level(), pos, EntitySpawnReason.NATURAL);
        out.println(e == null ? "[hôte] apparition de " + type + " refusée" : "[hôte] " + type + " apparu en " + pos);
    }

    private void respawn() {
        ServerPlayer p = actor();
        // The same player entity is moved to 0.5, 100, 0.5 in the overworld. The game's respawn
        // makes a new player entity and uses the spawn point or bed.
        p.teleportTo(server.overworld(), 0.5, 100, 0.5, java.util.Set.of(), 0, 0, true);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p));
        out.println("[hôte] " + p.getGameProfile().name() + " réapparaît en " + p.blockPosition() + " (" + p.level().dimension().location() + ")");
    }

    /** Server tick, then client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.clockManager().tick();
            // Only the Post events are posted; NeoForge also posts ServerTickEvent.Pre and
            // ClientTickEvent.Pre at the start of each tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            mc.runTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            if (mc.player != null && !mc.player.soundsPlayed.isEmpty()) {
                out.println("[client] son : " + String.join(", ", mc.player.soundsPlayed));
                mc.player.soundsPlayed.clear();
            }
        }
    }

    private void click(double x, double y) {
        var screen = mc.gui.screen();
        if (screen == null) { out.println("[hôte] aucun écran"); return; }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled()) screen.mouseClicked(x, y, 0);
    }

    private void page(String json) {
        if (!(mc.gui.screen() instanceof RinkuBrowser.BrowserScreen s)) { out.println("[hôte] aucune page ouverte"); return; }
        s.browser().postMessage(json);
    }

    /** The client's view: each HUD layer's text, sidebar, tab list, toasts, screen and open page. */
    private void render() {
        if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT, null, DeltaTracker.ZERO)).isCanceled())
            out.println("[rendu] minecraft:chat (chat d'origine)");
        layers.forEach((id, layer) -> {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.gui.guiWidth(), mc.gui.guiHeight());
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id, g, DeltaTracker.ZERO)).isCanceled()) return;
            layer.render(g, DeltaTracker.ZERO);
            out.println("[rendu] " + id + " : " + String.join(" | ", g.drawnText()));
        });
        if (sidebarTitle != null) {
            out.println("[rendu] barre latérale : " + sidebarTitle.getString());
            // Scores are sorted only from high to low; the game's sidebar also orders ties by name
            // and shows at most fifteen lines.
            sidebar.values().stream().sorted((a, b) -> (int) b[0] - (int) a[0]).forEach(l -> out.println("[rendu]   " + l[1]));
        }
        out.println("[rendu] liste des joueurs, en-tête : " + tabHeader.getString().replace('\n', ' ').strip());
        out.println("[rendu] liste des joueurs, pied : " + tabFooter.getString().replace('\n', ' ').strip());
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            var team = server.getScoreboard().getPlayersTeam(p.getScoreboardName());
            out.println("[rendu]   " + (team == null ? "" : team.getPlayerPrefix().getString()) + p.getScoreboardName()
                    + (team == null ? "" : team.getPlayerSuffix().getString()));
        }
        for (String t : mc.gui.toastManager().toasts()) out.println("[rendu] notification : " + t);
        var screen = mc.gui.screen();
        out.println("[rendu] écran : " + (screen == null ? "aucun" : screen.getClass().getSimpleName()));
        if (screen instanceof RinkuBrowser.BrowserScreen s) {
            List<String> calls = s.browser().scripts();
            out.println("[rendu] page ouverte : " + s.browser().html().length() + " caractères, " + calls.size() + " appel(s)"
                    + (calls.isEmpty() ? "" : ", dernier : " + abbreviate(calls.get(calls.size() - 1))));
        }
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // The host saves nothing itself: this line only reports a oneblock.json that a
        // ServerStoppingEvent listener may have written, where a real server saves its levels on
        // stop.
        Path save = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("oneblock.json");
        out.println("[hôte] serveur arrêté" + (Files.exists(save) ? ", monde sauvegardé dans " + save : ""));
    }

    public static void main(String[] args) throws IOException {
        StandInHost host = new StandInHost(new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.strip().equals("stop")) break;
            host.run(line);
        }
        host.stop();
    }
}
