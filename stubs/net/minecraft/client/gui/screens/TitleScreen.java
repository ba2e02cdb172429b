// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.translatable("narrator.screen.title")); }

    @Override protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        button("menu.singleplayer", x, y, 200);
        button("menu.multiplayer", x, y + 24, 200);
        button("menu.online", x, y + 48, 200);
        y += 84;
        button("narrator.button.language", x - 24, y, 20);
        button("menu.options", x, y, 98);
        button("menu.quit", x + 102, y, 98);
        button("narrator.button.accessibility", x + 204, y, 20);
    }

    private void button(String key, int x, int y, int width) {
        // Every button's action is empty, unlike Minecraft, where these buttons open their screens
        // or quit the game.
        addRenderableWidget(Button.builder(Component.translatable(key), b -> {}).bounds(x, y, width, 20).build());
    }
}
