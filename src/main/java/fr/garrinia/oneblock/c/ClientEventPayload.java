package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Page HTML then page id. The codec, accessors and constructor must keep this same field order.
 * The HTML, with its images inlined, is bounded at 1 << 20 characters, a clientbound payload's size.
 */
public record ClientEventPayload(String pageData, String pageId) implements CustomPacketPayload {
    public static final Type<ClientEventPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "event"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientEventPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1 << 20), ClientEventPayload::pageData,
            ByteBufCodecs.STRING_UTF8, ClientEventPayload::pageId,
            ClientEventPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
