// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A labelled rectangle; a left click inside it, while visible and active, calls onClick. */
public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, width, height;
    protected Component message;
    public boolean visible = true, active = true;

    protected AbstractWidget(int x, int y, int w, int h, Component message) { this.x = x; this.y = y; width = w; height = h; this.message = message; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int w) { width = w; }
    public Component getMessage() { return message; }
    public boolean isMouseOver(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }
    public void onClick(double mx, double my) {}

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (!active || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }
}
