// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The open screen (null: in game) and the toasts, on a 427x240 GUI. */
public class Gui {
    private Screen screen;
    private final ToastManager toastManager = new ToastManager();

    public Screen screen() { return screen; }
    public ToastManager toastManager() { return toastManager; }
    public int guiWidth() { return 427; }
    public int guiHeight() { return 240; }

    /** Removes the old screen, then inits the new one and posts ScreenEvent.Init.Post for it. */
    public void setScreen(Screen next) {
        Screen old = screen;
        screen = null; // a setScreen made from removed() is overridden by this one
        if (old != null) old.removed();
        screen = next;
        if (next == null) return;
        next.init(Minecraft.getInstance(), guiWidth(), guiHeight());
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next, next.children(), next::addRenderableWidget, next::removeWidget));
    }
}
