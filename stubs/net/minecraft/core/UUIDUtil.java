// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.core;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /** Most then least significant bits. */
    public static final StreamCodec<net.minecraft.network.FriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> { ByteBufCodecs.LONG.encode(buf, id.getMostSignificantBits()); ByteBufCodecs.LONG.encode(buf, id.getLeastSignificantBits()); },
            buf -> new UUID(ByteBufCodecs.LONG.decode(buf), ByteBufCodecs.LONG.decode(buf)));
    private UUIDUtil() {}
}
