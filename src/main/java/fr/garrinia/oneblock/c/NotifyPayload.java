/*
 * Network payload that carries a notification title and body as two UTF-8 strings, identified by
 * the oneblock:notify type.
 */
package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record NotifyPayload(String title, String body) implements CustomPacketPayload {
    public static final Type<NotifyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "notify"));
    /**
     * The order of fields in the codec sets the order on the wire, title first and then body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NotifyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NotifyPayload::title,
            ByteBufCodecs.STRING_UTF8, NotifyPayload::body,
            NotifyPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
