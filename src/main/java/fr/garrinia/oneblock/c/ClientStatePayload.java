package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Menu resource: name, kind ("image"/"font") then data URL. The codec, accessors and constructor
 * must keep this same field order. The data URL of an image is bounded at 1 << 20 characters, a
 * clientbound payload's size.
 */
public record ClientStatePayload(String name, String kind, String dataUrl) implements CustomPacketPayload {
    public static final Type<ClientStatePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ClientStatePayload::name,
            ByteBufCodecs.STRING_UTF8, ClientStatePayload::kind,
            ByteBufCodecs.stringUtf8(1 << 20), ClientStatePayload::dataUrl,
            ClientStatePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
