// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

/** The client: player, screens, options, and tasks the host runs each tick with runTasks(). */
public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    private ClientPacketListener connection;
    private final List<Runnable> tasks = new ArrayList<>();

    public static synchronized Minecraft getInstance() { return instance == null ? instance = new Minecraft() : instance; }
    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }
    public synchronized void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far; those they queue wait for the next call. */
    public void runTasks() {
        List<Runnable> now;
        synchronized (this) { now = List.copyOf(tasks); tasks.clear(); }
        now.forEach(Runnable::run);
    }
}
