// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.network.handling;

/** Who a payload came from: the sending player on the server side. */
@FunctionalInterface
public interface IPayloadContext {
    net.minecraft.world.entity.player.Player player();
}
