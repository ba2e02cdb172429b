// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    /** The live widget list. */
    public List<GuiEventListener> children() { return children; }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.width = width; this.height = height;
        children.clear();
        init();
    }

    protected void init() {}
    public <T extends GuiEventListener> T addRenderableWidget(T w) { children.add(w); return w; }
    public void removeWidget(GuiEventListener w) { children.remove(w); }
    /** Called when another screen (or none) replaces this one. */
    public void removed() {}
    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }

    /** Gives the click to the first widget that takes it. */
    public boolean mouseClicked(double mx, double my, int button) {
        for (GuiEventListener c : List.copyOf(children)) if (c.mouseClicked(mx, my, button)) return true;
        return false;
    }
}
