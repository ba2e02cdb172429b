// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, String objectiveName) implements net.minecraft.network.protocol.Packet {
    public ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) { this(slot, objective == null ? "" : objective.getName()); }
}
