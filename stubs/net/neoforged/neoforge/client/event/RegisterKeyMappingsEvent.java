// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only records mappings in a list; NeoForge appends each to the game options' key mappings.
 */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) { categories.add(category); }
    public void register(KeyMapping mapping) { mappings.add(mapping); }
    public List<KeyMapping.Category> categories() { return categories; }
    public List<KeyMapping> mappings() { return mappings; }
}
