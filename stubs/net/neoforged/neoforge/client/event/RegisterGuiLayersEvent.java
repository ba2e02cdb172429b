// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final LinkedHashMap<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    /** Each layer is drawn above those registered before it. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalStateException("Layer already registered: " + id);
    }

    public LinkedHashMap<Identifier, GuiLayer> layers() { return layers; }
}
