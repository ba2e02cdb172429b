// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The pause menu; without showPauseMenu it has no buttons. */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() { return showPauseMenu; }

    @Override protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102, y = height / 4;
        button("menu.returnToGame", x, y + 8, 204, b -> onClose());
        button("menu.options", x, y + 32, 204, b -> {});
        button("menu.feedback", x, y + 72, 20, b -> {});
        button("menu.server_links", x + 184, y + 72, 20, b -> {});
        button("menu.disconnect", x, y + 120, 204, b -> {});
    }

    private void button(String key, int x, int y, int width, Button.OnPress onPress) {
        addRenderableWidget(Button.builder(Component.translatable(key), onPress).bounds(x, y, width, 20).build());
    }
}
