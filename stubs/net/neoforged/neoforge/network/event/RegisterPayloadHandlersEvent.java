// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus; every registrar writes into the same table. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, PayloadRegistrar.Registration<?>> registrations = new LinkedHashMap<>();
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version, registrations); }
    public Map<Identifier, PayloadRegistrar.Registration<?>> registrations() { return registrations; }
}
