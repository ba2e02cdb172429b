// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

/** A player's connection: each packet sent is handed to the receiver (the host's client side). */
public class ServerGamePacketListenerImpl {
    private final Consumer<Packet> receiver;
    public ServerGamePacketListenerImpl(Consumer<Packet> receiver) { this.receiver = receiver; }
    public void send(Packet packet) { receiver.accept(packet); }
    /** Round trip in ms: nothing crosses a network here. */
    public int latency() { return 0; }
}
