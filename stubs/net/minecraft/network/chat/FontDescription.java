// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** The font a component is drawn in. */
public interface FontDescription {
    record Resource(Identifier id) implements FontDescription {}
}
