package fr.garrinia.oneblock.client;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import fr.garrinia.oneblock.c.ClientHoloPayload;
import fr.garrinia.oneblock.c.ClientStatePayload;
import fr.garrinia.oneblock.c.ServerChatPayload;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Menu HTML dans le navigateur embarqué : garde la dernière page reçue par id (menu, dev) et les
 * ressources, ouvre le navigateur quand l'état le demande, pousse l'état (obState) et les
 * ressources (obResource) dans la page, et renvoie au serveur les actions de la page (obSend).
 */
public final class MenuUpdater {
    private static final Map<String, String> pages = new HashMap<>();
    private static final Map<String, ClientStatePayload> resources = new LinkedHashMap<>();
    private static RinkuBrowser browser;
    /** Page chargée dans le navigateur, null avant la première ouverture. */
    private static String loadedPage;

    private static RinkuBrowser browser() {
        if (browser == null) {
            browser = Rinku.createBrowser();
            browser.setMessageHandler(MenuUpdater::onPageMessage);
        }
        return browser;
    }

    /** Action envoyée par la page : fermer le navigateur envoie menu_closed, le reste part au serveur. */
    private static void onPageMessage(String json) {
        var msg = JsonParser.parseString(json).getAsJsonObject();
        if (msg.has("a") && msg.get("a").getAsString().equals("menu_closed")) browser.close();
        else ClientPacketDistributor.sendToServer(new ServerChatPayload(json));
    }

    private static void onClosed() {
        ClientPacketDistributor.sendToServer(new ServerChatPayload("{\"a\":\"menu_closed\"}"));
    }

    static void showPage(String pageId, String html) {
        pages.put(pageId, html);
        // Une nouvelle version de la page affichée est rechargée tout de suite.
        if (pageId.equals(loadedPage)) load(pageId);
    }

    static void applyResource(ClientStatePayload p) {
        resources.put(p.name(), p);
        if (loadedPage != null) browser.executeJavaScript(resourceCall(p));
    }

    static void applyState(ClientHoloPayload p) {
        if (!p.page().equals(loadedPage)) {
            // L'état d'une autre page ne sert qu'à l'ouvrir ; sans page reçue, rien à montrer.
            if (!p.open() || !pages.containsKey(p.page())) return;
            load(p.page());
        }
        if (p.open() && !browser.isOpen()) browser.open(MenuUpdater::onClosed);
        browser.executeJavaScript("window.obState(" + p.json() + ");");
    }

    /** Crée le navigateur avant la première ouverture du menu. */
    static void warmUp() {
        if (Rinku.isInitialized()) browser();
    }

    private static void load(String pageId) {
        loadedPage = pageId;
        browser().loadHtml(pages.get(pageId));
        for (ClientStatePayload r : resources.values()) browser.executeJavaScript(resourceCall(r));
    }

    private static String resourceCall(ClientStatePayload r) {
        return "window.obResource(" + new JsonPrimitive(r.name()) + "," + new JsonPrimitive(r.kind()) + ","
                + new JsonPrimitive(r.dataUrl()) + ");";
    }

    private MenuUpdater() {}
}
