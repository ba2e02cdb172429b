// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public ServerGamePacketListenerImpl connection;
    private boolean creative;
    private int permissionLevel;
    private float yRot;
    public float fallDistance;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level);
        this.server = server;
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return profile; }
    public String getScoreboardName() { return profile.name(); }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    public boolean isCreative() { return creative; }
    public void setCreative(boolean on) { creative = on; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public float getYRot() { return yRot; }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /** With overlay, the line goes to the action bar. */
    public void sendSystemMessage(Component message, boolean overlay) { connection.send(new ClientboundSystemChatPacket(message, overlay)); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, new Vec3(getX(), getY(), getZ()), level(), permissionLevel, false);
    }

    /** Moves to the level and position; relatives and the camera flag are not used here. */
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        if (level() != to) {
            if (level() != null) level().removeEntity(this);
            to.addFreshEntity(this);
        }
        setPos(x, y, z);
        // Only yaw is stored; xRot is dropped, whereas Minecraft also sets the pitch.
        this.yRot = yRot;
        return true;
    }
    public void resetFallDistance() { fallDistance = 0; }

    /** Throws the stack on the ground at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // The randomly flag is ignored and the item spawns with zero velocity at the feet, unlike
        // Minecraft, which throws it from eye height in the look direction or a random one.
        ItemEntity e = new ItemEntity(level(), getX(), getY(), getZ(), stack, 0, 0, 0);
        level().addFreshEntity(e);
        return e;
    }
}
