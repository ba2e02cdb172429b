// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundTabListPacket(net.minecraft.network.chat.Component header, net.minecraft.network.chat.Component footer) implements net.minecraft.network.protocol.Packet {}
