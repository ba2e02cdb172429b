package fr.garrinia.oneblock.c;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

/** Each payload of the mod comes back from its CODEC field for field, as the host's round trip does. */
class PayloadCodecTest {
    static <T> void roundTrips(StreamCodec<RegistryFriendlyByteBuf, T> codec, T sent) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, sent);
        assertEquals(sent, codec.decode(new RegistryFriendlyByteBuf(buf.toByteArray())));
    }

    @Test
    void everyPayloadComesBackWithEachValueInItsOwnField() {
        // Fields of the same type get different values, so a codec that swaps two of them shows.
        roundTrips(NotifyPayload.CODEC, new NotifyPayload("🏆 Succès", "Premier bloc cassé"));
        roundTrips(ServerChatPayload.CODEC, new ServerChatPayload("{\"a\":\"party_create\",\"arg\":\"Île ✦\"}"));
        roundTrips(ClientHoloPayload.CODEC, new ClientHoloPayload("{\"player\":\"Alice\"}", true, "dev"));
        roundTrips(ClientEventPayload.CODEC, new ClientEventPayload("<html>menu</html>", "menu"));
        roundTrips(ClientStatePayload.CODEC, new ClientStatePayload("mob_zombie", "image", "data:image/png;base64,iVBORw0KGgo="));
        roundTrips(ClientSyncPayload.CODEC, new ClientSyncPayload(9_876_543_210L, 42L, "ÎLE-3"));
        roundTrips(ClientDungeonPayload.CODEC, new ClientDungeonPayload(List.of(
                new ClientDungeonPayload.PartyMemberStats(UUID.randomUUID(), "Alice", 12.5F, 20F, 7, true),
                new ClientDungeonPayload.PartyMemberStats(UUID.randomUUID(), "Bob", 3F, 24F, 0, false))));
    }
}
