// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol;

/** Something the server sends to a player's client. */
public interface Packet {}
