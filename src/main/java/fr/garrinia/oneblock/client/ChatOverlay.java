/*
 * Replaces the vanilla chat display with its own layer. Each received message is stored with a tab
 * chosen from its text prefix and system flag, and the layer draws a row of clickable tabs plus
 * the newest lines that pass the selected tab. Up to 200 messages are kept. While the chat screen
 * is closed, lines older than twelve seconds are hidden. All state is static: the click handler
 * changes the filter and the renderer reads it on the next frame.
 */
package fr.garrinia.oneblock.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Chat unifié, compact et filtrable. */
@EventBusSubscriber(modid = "oneblock", value = Dist.CLIENT)
public final class ChatOverlay implements GuiLayer {
    /**
     * VISIBLE_LINES counts wrapped lines, not messages.
     */
    private static final int MAX_MESSAGES = 200, VISIBLE_LINES = 10;
    private static final long FADE_MILLIS = 12_000;
    /**
     * Kept oldest first, with new messages appended at the end.
     */
    private static final java.util.List<ChatLine> messages = new java.util.ArrayList<>();
    /**
     * GENERAL acts as "show everything", see passesFilter.
     */
    private static ChatTab filter = ChatTab.GENERAL;

    enum ChatTab {
        GENERAL("GÉNÉRAL"), SERVER("SERVEUR"), PARTY("PARTY"), ISLAND("ÎLE"), MP("MP");
        final String label; ChatTab(String label) { this.label = label; }
    }

    /**
     * The prefixes are checked in the order party, island, private message, and the first match
     * wins. Any other message goes to SERVER when it is a system message and to GENERAL otherwise.
     * Example: a system message "[MP] hi" is tagged MP, not SERVER.
     */
    private static ChatTab classify(Component component, boolean system) {
        String text = component.getString();
        if (text.startsWith("[Party]")) return ChatTab.PARTY;
        if (text.startsWith("[Île]")) return ChatTab.ISLAND;
        if (text.startsWith("[MP]")) return ChatTab.MP;
        return system ? ChatTab.SERVER : ChatTab.GENERAL;
    }

    /**
     * A message tagged PARTY shows under PARTY and GENERAL, while one tagged GENERAL shows only
     * under GENERAL.
     */
    private static boolean passesFilter(ChatTab tab) { return filter == ChatTab.GENERAL || filter == tab; }

    @SubscribeEvent static void onChat(ClientChatReceivedEvent event) {
        ErrorGuard.runGuarded("chat-recu", () -> {
            // The arrival time stored here drives the fade-out in renderOverlay.
            messages.add(new ChatLine(classify(event.getMessage(), event.isSystem()), event.getMessage(), System.currentTimeMillis()));
            // One add can exceed the cap by only one, so dropping the oldest entry restores the
            // limit of 200.
            if (messages.size() > MAX_MESSAGES) messages.remove(0);
        });
    }

    /** Masque la superposition de chat vanilla, remplacée par celle-ci. */
    @SubscribeEvent static void onLayer(RenderGuiLayerEvent.Pre event) {
        // Canceling the vanilla CHAT layer leaves this overlay as the only chat display.
        if (VanillaGuiLayers.CHAT.equals(event.getName())) event.setCanceled(true);
    }

    private static final int TAB_MARGIN = 4, TAB_TOP = 4, TAB_HEIGHT = 14, TAB_PADDING = 6;

    /**
     * Returns one more x position than there are tabs, and tab i spans from bounds[i] up to but
     * not including bounds[i+1], with no gap between tabs. Example: a label 30 px wide makes the
     * first tab run from 4 to 46.
     */
    private static int[] tabEdges(Font font) {
        ChatTab[] tabs = ChatTab.values();
        int[] bounds = new int[tabs.length + 1];
        bounds[0] = TAB_MARGIN;
        for (int i = 0; i < tabs.length; i++)
            bounds[i + 1] = bounds[i] + font.width(tabs[i].label) + 2 * TAB_PADDING;
        return bounds;
    }

    @SubscribeEvent static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        ErrorGuard.runGuarded("chat-clic", () -> {
            // Only a left click (button 0) with the chat screen open is handled, and clicks on
            // other screens pass through.
            if (!(event.getScreen() instanceof ChatScreen) || event.getButton() != 0) return;
            double mx = event.getMouseX(), my = event.getMouseY();
            // The hit test uses the same fixed row that the renderer draws.
            if (my < TAB_TOP || my >= TAB_TOP + TAB_HEIGHT) return;
            int[] edges = tabEdges(Minecraft.getInstance().font);
            for (int i = 0; i < ChatTab.values().length; i++) {
                if (mx >= edges[i] && mx < edges[i + 1]) {
                    filter = ChatTab.values()[i];
                    // Canceling stops the chat screen from also handling this click.
                    event.setCanceled(true);
                    return;
                }
            }
        });
    }

    @Override public void render(GuiGraphicsExtractor g, DeltaTracker tracker) { ErrorGuard.runGuarded("chat-rendu", () -> renderOverlay(g)); }
    private void renderOverlay(GuiGraphicsExtractor g) {
        Minecraft client = Minecraft.getInstance();
        // Nothing, not even the tabs, is drawn until a player exists.
        if (client.player == null) return;
        Font font = client.font;
        int[] edges = tabEdges(font);
        ChatTab[] tabs = ChatTab.values();
        for (int i = 0; i < tabs.length; i++) {
            boolean active = tabs[i] == filter;
            g.fill(edges[i], TAB_TOP, edges[i + 1], TAB_TOP + TAB_HEIGHT,
                    active ? 0xFFE8751A : 0xA0141822);
            g.text(font, Component.literal(tabs[i].label).withStyle(s -> s.withBold(true)),
                    edges[i] + TAB_PADDING, TAB_TOP + 3, active ? 0xFFFFFFFF : 0xFFAAB2C8, false);
        }
        // While the chat screen is open the fade rule is skipped, so older messages stay visible.
        boolean open = client.gui.screen() instanceof ChatScreen;
        long now = System.currentTimeMillis();
        // Wrap width is two fifths of the GUI width and never below 120; for example, a 480-wide
        // GUI gives 192.
        int wrapWidth = Math.max(120, g.guiWidth() * 2 / 5);
        java.util.List<FormattedCharSequence> lines = new java.util.ArrayList<>();
        // The loop walks from newest to oldest and inserts each message's wrapped lines at the
        // front in reverse. The list thus ends in reading order and holds the newest 10 lines, and
        // an older long message may keep only its last lines.
        for (int i = messages.size() - 1; i >= 0 && lines.size() < VISIBLE_LINES; i--) {
            ChatLine entry = messages.get(i);
            if (!passesFilter(entry.tab()) || (!open && now - entry.time() > FADE_MILLIS)) continue;
            java.util.List<FormattedCharSequence> wrapped = font.split(entry.message(), wrapWidth);
            for (int j = wrapped.size() - 1; j >= 0 && lines.size() < VISIBLE_LINES; j--) lines.add(0, wrapped.get(j));
        }
        // Lines start 6 px under the tab row and step down 10 px each, each over a translucent
        // backing box.
        int y = TAB_TOP + TAB_HEIGHT + 6;
        for (FormattedCharSequence line : lines) {
            g.fill(2, y - 1, 4 + font.width(line) + 3, y + 9, 0x44000000);
            g.text(font, line, 4, y, 0xFFFFFFFF, true);
            y += 10;
        }
    }

    private record ChatLine(ChatTab tab, Component message, long time) {}
}
