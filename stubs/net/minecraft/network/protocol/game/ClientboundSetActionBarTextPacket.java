// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol.game;

public record ClientboundSetActionBarTextPacket(net.minecraft.network.chat.Component text) implements net.minecraft.network.protocol.Packet {}
