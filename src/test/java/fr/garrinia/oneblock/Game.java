package fr.garrinia.oneblock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;

/**
 * The mod run as a player runs it: the stand-in host started in-process, in a game folder emptied
 * first (each test class gets its own JVM), fed host actions, returning what they printed.
 */
public final class Game {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    public final StandInHost host;

    public Game() {
        this(() -> {});
    }

    /** Runs beforeStart once the folders are emptied and before the host starts (files the client reads at start). */
    public Game(Runnable beforeStart) {
        for (String dir : new String[]{"world", "config", "logs", "rinku-profile"}) delete(Path.of(dir));
        beforeStart.run();
        host = new StandInHost(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    }

    /** Runs the actions in order and returns what they printed. */
    public String run(String... actions) {
        bytes.reset();
        for (String a : actions) host.run(a);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** An online player by name. */
    public ServerPlayer player(String name) { return host.server().getPlayerList().getPlayerByName(name); }

    static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
