// Stand-in for Rinku (not served by any registry): only what the oneblock mod calls.
package de.keksuccino.rinku;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A page that runs no script: it keeps its HTML and the scripts sent to it. */
public class RinkuBrowser {
    private String html = "";
    private final List<String> scripts = new ArrayList<>();
    private Consumer<String> handler;
    private BrowserScreen screen;

    /** Replaces the page and forgets the scripts sent to the old one. */
    public synchronized void loadHtml(String html) { this.html = html; scripts.clear(); }
    public synchronized String html() { return html; }
    public synchronized void executeJavaScript(String script) { scripts.add(script); }
    public synchronized List<String> scripts() { return List.copyOf(scripts); }
    public void setMessageHandler(Consumer<String> handler) { this.handler = handler; }
    /** What the page passes to window.obSend, the function the browser gives the page: a JSON message for the message handler. */
    public void postMessage(String json) { if (handler != null) handler.accept(json); }

    /** Shows the page as a screen; onClose runs once, when that screen is replaced or closed. */
    public void open(Runnable onClose) { Minecraft.getInstance().gui.setScreen(screen = new BrowserScreen(this, onClose)); }
    public boolean isOpen() { return screen != null && Minecraft.getInstance().gui.screen() == screen; }
    public void close() { if (isOpen()) Minecraft.getInstance().gui.setScreen(null); }

    public static class BrowserScreen extends Screen {
        private final RinkuBrowser browser;
        private Runnable onClose;

        BrowserScreen(RinkuBrowser browser, Runnable onClose) { super(Component.literal("browser")); this.browser = browser; this.onClose = onClose; }
        public RinkuBrowser browser() { return browser; }
        @Override public void removed() { Runnable r = onClose; onClose = null; if (r != null) r.run(); }
    }
}
