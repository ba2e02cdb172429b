// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * An integrated server kept in memory: the overworld plus one level per data/&lt;ns&gt;/dimension/&lt;id&gt;.json
 * found on the classpath, players, scoreboard, commands, game rules, weather and the world clock.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerClockManager clockManager = new ServerClockManager();
    /**
     * Game rules are plain string pairs with no defaults or type checks, unlike the real server's
     * typed game-rule set.
     */
    public final Map<String, String> gameRules = new HashMap<>();
    public String weather = "rain";
    /** Where console output goes (the host prints it). */
    public Consumer<String> console = line -> {};

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new IllegalStateException("Dossier du monde impossible à créer : " + worldDir, e);
        }
        Registry<WorldClock> clocks = new Registry<>(null);
        clocks.register(Identifier.withDefaultNamespace("overworld"), new WorldClock());
        registryAccess.add(Registries.WORLD_CLOCK, clocks);
        addLevel(Identifier.withDefaultNamespace("overworld"));
        // Dimensions come from scanning data folders on the classpath when the server is built,
        // not from the loaded dimension registry as in the real server.
        for (Identifier id : dimensionFiles()) addLevel(id);
    }

    private void addLevel(Identifier id) {
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        levels.put(key, new ServerLevel(this, key));
    }

    /** Ids of the dimension files in every data folder on the classpath, folder or jar. */
    private static java.util.List<Identifier> dimensionFiles() {
        java.util.List<Identifier> ids = new java.util.ArrayList<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                FileSystem fs = url.getProtocol().equals("jar") ? FileSystems.newFileSystem(url.toURI(), Map.of()) : null;
                Path data = fs != null ? fs.getPath("data") : Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data, 3)) {
                    files.filter(p -> p.getNameCount() >= 3 && p.getParent().getFileName().toString().equals("dimension")
                                    && p.getFileName().toString().endsWith(".json"))
                            .forEach(p -> ids.add(Identifier.fromNamespaceAndPath(p.getParent().getParent().getFileName().toString(),
                                    p.getFileName().toString().replace(".json", ""))));
                }
                if (fs != null) fs.close();
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Lecture des dimensions impossible", e);
        }
        return ids;
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.values().iterator().next(); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerClockManager clockManager() { return clockManager; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, new Vec3(0, 0, 0), overworld(), 4, false); }
    /**
     * The plain text goes to the console consumer, which drops it unless the host sets one; the
     * real server writes it to its log.
     */
    public void sendSystemMessage(Component message) { console.accept(message.getString()); }
}
