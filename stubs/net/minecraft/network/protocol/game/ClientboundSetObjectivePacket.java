// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Objective;

/** Method 0 adds, 1 removes, 2 changes an objective; name and title are copied when sent. */
public record ClientboundSetObjectivePacket(String objectiveName, Component displayName, int method) implements net.minecraft.network.protocol.Packet {
    public ClientboundSetObjectivePacket(Objective objective, int method) { this(objective.getName(), objective.getDisplayName(), method); }
}
