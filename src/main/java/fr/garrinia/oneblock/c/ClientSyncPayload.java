package fr.garrinia.oneblock.c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Coins, gems then the location label shown by the HUD. The codec, accessors and constructor must
 * keep this same field order.
 */
public record ClientSyncPayload(long coins, long gems, String serverName) implements CustomPacketPayload {
    public static final Type<ClientSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ClientSyncPayload::coins,
            ByteBufCodecs.VAR_LONG, ClientSyncPayload::gems,
            ByteBufCodecs.STRING_UTF8, ClientSyncPayload::serverName,
            ClientSyncPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
