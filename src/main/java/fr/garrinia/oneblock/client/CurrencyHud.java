/*
 * Draws a HUD layer at the top-right of the screen with three boxed entries: server name, gems and
 * coins, taken from the last payload passed to setSnapshot. Each drawEntry call returns the left
 * edge of the box it drew, and that value minus PADDING becomes the right edge of the next box, so
 * boxes line up from right to left. Rendering runs through ErrorGuard, so an exception is logged
 * once per location and does not propagate.
 */
package fr.garrinia.oneblock.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayer;

import fr.garrinia.oneblock.HudIcon;
import fr.garrinia.oneblock.c.ClientSyncPayload;

/** HUD NeoForge : pièces, gemmes et serveur. */
public class CurrencyHud implements GuiLayer {
    /**
     * Volatile so a payload stored by setSnapshot is visible to the render call; until then the
     * HUD shows 0, 0 and a dash.
     */
    private static volatile ClientSyncPayload snapshot = new ClientSyncPayload(0L, 0L, "—");
    private static final int ROW_HEIGHT = 16;
    private static final int PADDING = 4;
    private static final int BACKGROUND_COLOR = 0xB0141822;
    private static final int BORDER_COLOR = 0xFF2A3042;

    static void setSnapshot(ClientSyncPayload payload) {
        snapshot = payload;
    }

    @Override
    public void render(GuiGraphicsExtractor gg, DeltaTracker delta) {
    	ErrorGuard.runGuarded("hud-rendu", () -> renderHud(gg));
    }

    private void renderHud(GuiGraphicsExtractor gg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Font font = mc.font;
        // Reads the volatile field once so all three entries come from the same payload.
        ClientSyncPayload data = snapshot;

        // Leaves a 6-pixel margin from the right edge of the GUI.
        int right = gg.guiWidth() - 6;
        int y = 6;

        right = drawEntry(gg, font, right, y, HudIcon.SERVER.toComponent(),
                Component.literal(data.serverName()), 0xFFD76A) - PADDING;

        right = drawEntry(gg, font, right, y, HudIcon.GEM.toComponent(),
                Component.literal(formatNumber(data.gems())), 0x5BE37D) - PADDING;

        drawEntry(gg, font, right, y, HudIcon.COIN.toComponent(),
                Component.literal(formatNumber(data.coins())), 0xFFFFFF);
    }

    private static String formatNumber(long value) {
        // Uses the default locale's grouping; when that separator is a comma, 1234567 becomes "1
        // 234 567".
        return String.format("%,d", value).replace(',', ' ');
    }

    private static int drawEntry(GuiGraphicsExtractor gg, Font font, int rightX, int y,
            Component icon, Component value, int valueColor) {
        // Box width is three paddings plus icon and value widths: a 9-pixel icon and a 20-pixel
        // value give 4+9+4+20+4 = 41, so left = rightX - 41.
        int width = PADDING + font.width(icon) + PADDING + font.width(value) + PADDING;
        int left = rightX - width;

        // The border is filled first, one pixel larger on every side, and the background is drawn
        // over it, leaving a 1-pixel frame.
        gg.fill(left - 1, y - 1, rightX + 1, y + ROW_HEIGHT + 1, BORDER_COLOR);
        gg.fill(left, y, rightX, y + ROW_HEIGHT, BACKGROUND_COLOR);
        gg.text(font, icon, left + 5, y + 4, 0xFFFFFFFF, false);
        // Full opacity is OR-ed into the colour, since valueColor is given as RGB only; the value
        // is drawn with a shadow, just right of the icon.
        gg.text(font, value, left + 5 + font.width(icon), y + 4, 0xFF000000 | valueColor, true);

        return left;
    }
}
