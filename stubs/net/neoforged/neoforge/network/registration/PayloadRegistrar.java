// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type with its codec, handler and direction. */
public class PayloadRegistrar {
    /**
     * The roundTrip method exists only in this stub; NeoForge's own registrar has no such method
     * and applies the codec when a payload crosses a connection. The version is only stored here,
     * while NeoForge checks it against the other side.
     */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, String version) {
        /** The payload as the other side reads it: written with the codec, then read back. */
        @SuppressWarnings("unchecked")
        public T roundTrip(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
            codec.encode(out, (T) payload);
            return codec.decode(new RegistryFriendlyByteBuf(out.toByteArray()));
        }
    }

    private final String version;
    private final Map<Identifier, Registration<?>> registrations;

    public PayloadRegistrar(String version, Map<Identifier, Registration<?>> registrations) { this.version = version; this.registrations = registrations; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, true, version));
    }
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, false, version));
    }
    private PayloadRegistrar add(Registration<?> r) {
        if (registrations.putIfAbsent(r.type().id(), r) != null) throw new IllegalStateException("Paquet déjà enregistré : " + r.type().id());
        return this;
    }
}
