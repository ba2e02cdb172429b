// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The client's side of the connection: commands and payloads go to the host's consumers. */
public class ClientPacketListener {
    private final Consumer<String> commands;
    private final Consumer<CustomPacketPayload> payloads;
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    public ClientPacketListener(Consumer<String> commands, Consumer<CustomPacketPayload> payloads) {
        this.commands = commands;
        this.payloads = payloads;
    }

    /** A command without its leading '/'. */
    public void sendCommand(String command) { commands.accept(command); }
    public void send(CustomPacketPayload payload) { payloads.accept(payload); }
    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
    public void putPlayerInfo(GameProfile profile) { players.put(profile.id(), new PlayerInfo(profile)); }
    public void removePlayerInfo(UUID id) { players.remove(id); }
}
