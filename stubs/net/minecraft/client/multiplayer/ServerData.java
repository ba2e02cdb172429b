// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.multiplayer;

public record ServerData(String name, String ip, Type type) {
    public enum Type { OTHER, LAN }
}
