// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
        Optional<NumberFormat> numberFormat) implements net.minecraft.network.protocol.Packet {}
