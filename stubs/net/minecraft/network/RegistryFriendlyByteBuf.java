// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network;

/** The buffer play payloads are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}
    public RegistryFriendlyByteBuf(byte[] data) { super(data); }
}
