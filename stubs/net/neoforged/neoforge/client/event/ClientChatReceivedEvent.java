// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A chat or system line reaching the client; cancelling hides it. */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private final Component message;
    private final boolean system;

    public ClientChatReceivedEvent(Component message, boolean system) { this.message = message; this.system = system; }

    public Component getMessage() { return message; }
    public boolean isSystem() { return system; }
}
