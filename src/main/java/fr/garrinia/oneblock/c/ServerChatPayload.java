/*
 * Carries one page action JSON string from client to server under the oneblock:chat id, encoded as
 * a single UTF-8 string.
 */
package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * A menu page action, {"a": action, "arg": arg}, sent by the client.
 */
public record ServerChatPayload(String json) implements CustomPacketPayload {
    public static final Type<ServerChatPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "chat"));
    /**
     * Uses the default STRING_UTF8 bound, unlike the clientbound payloads that raise theirs to 1
     * << 20, so an action JSON must fit within the default limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerChatPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerChatPayload::json,
            ServerChatPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
