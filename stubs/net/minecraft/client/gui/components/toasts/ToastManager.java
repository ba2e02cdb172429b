// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The toasts on screen, as "title — body", one per id. */
public class ToastManager {
    private final Map<Object, String> toasts = new LinkedHashMap<>();

    public synchronized void clear() { toasts.clear(); }
    public synchronized void addOrUpdate(Object id, String text) { toasts.put(id, text); }
    public synchronized List<String> toasts() { return List.copyOf(toasts.values()); }
}
