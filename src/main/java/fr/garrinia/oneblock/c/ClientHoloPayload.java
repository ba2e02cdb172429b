package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Menu state JSON, whether the page opens, then the page id. The codec, accessors and constructor
 * must keep this same field order. The JSON (the dashboard's runs past 32767 characters) is bounded at
 * 1 << 20 characters, a clientbound payload's size.
 */
public record ClientHoloPayload(String json, boolean open, String page) implements CustomPacketPayload {
    public static final Type<ClientHoloPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "holo"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientHoloPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1 << 20), ClientHoloPayload::json,
            ByteBufCodecs.BOOL, ClientHoloPayload::open,
            ByteBufCodecs.STRING_UTF8, ClientHoloPayload::page,
            ClientHoloPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
