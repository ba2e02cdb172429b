/*
 * Carries the party HUD's member list from server to client as one custom payload under the
 * oneblock:dungeon id. Each member is written as a UUID, a UTF-8 name, two raw floats, a var-int
 * level and a boolean. The outer codec wraps that member codec in a list codec, so the member
 * count is written first and the members follow it.
 */
package fr.garrinia.oneblock.c;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Online party members shown by the team HUD, the receiving player first. The codecs, accessors
 * and constructors must keep the same field order.
 */
public record ClientDungeonPayload(List<PartyMemberStats> members) implements CustomPacketPayload {
    /**
     * One member row; level travels as a var-int, so a small level such as 5 costs a single byte,
     * while health and maxHealth always take four bytes each.
     */
    public record PartyMemberStats(UUID playerId, String name, float health, float maxHealth, int level, boolean leader) {
        public static final StreamCodec<RegistryFriendlyByteBuf, PartyMemberStats> CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, PartyMemberStats::playerId,
                ByteBufCodecs.STRING_UTF8, PartyMemberStats::name,
                ByteBufCodecs.FLOAT, PartyMemberStats::health,
                ByteBufCodecs.FLOAT, PartyMemberStats::maxHealth,
                ByteBufCodecs.VAR_INT, PartyMemberStats::level,
                ByteBufCodecs.BOOL, PartyMemberStats::leader,
                PartyMemberStats::new);
    }

    public static final Type<ClientDungeonPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("oneblock", "dungeon"));
    /**
     * The list codec reads the count first and then decodes that many members with
     * PartyMemberStats.CODEC, so an empty party costs just the one byte of a zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientDungeonPayload> CODEC = StreamCodec.composite(
            PartyMemberStats.CODEC.apply(ByteBufCodecs.list()), ClientDungeonPayload::members,
            ClientDungeonPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
