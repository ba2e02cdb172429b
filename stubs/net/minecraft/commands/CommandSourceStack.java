// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: the console or a player, where, and with which permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, Vec3 position, ServerLevel level, int permission, boolean silent) {
        this.server = server; this.entity = entity; this.position = position; this.level = level; this.permission = permission; this.silent = silent;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public boolean hasPermission(int level) { return permission >= level; }
    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, entity, position, level, permission, true); }
    public CommandSourceStack withLevel(ServerLevel l) { return new CommandSourceStack(server, entity, position, l, permission, silent); }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { if (!silent) send(message.get()); }
    /** Failures are shown even when output is suppressed, in red. */
    public void sendFailure(Component message) { send(Component.empty().append(message).withStyle(s -> s.withColor(0xFF5555))); }
    private void send(Component c) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(c);
        else server.sendSystemMessage(c);
    }
}
