/*
 * Client entry point: the constructor starts the session log and applies Rinku settings, and
 * static handlers register the menu key, three GUI layers, and tick and screen-init hooks. Each
 * tick notes the first time a player exists, handles the title screen, and turns menu key presses
 * into the menu command. Whenever the player object changes, it also restarts two countdowns, one
 * that suppresses tutorial hints and toasts and one that later warms up the menu. On the title
 * screen the singleplayer and online buttons are removed or hidden and the rest are rearranged.
 * The pause menu's square buttons give way to one OneBlock menu button.
 */
package fr.garrinia.oneblock.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

@Mod(value = "oneblock", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "oneblock", value = Dist.CLIENT)
public class OneBlockClient {
    /** Catégorie dédiée dans les paramètres de touches. */
    private static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("oneblock", "main"));
    /**
     * Defaults to the O key under the OneBlock category in the controls screen.
     */
    private static final KeyMapping MENU_KEY = new KeyMapping(
            "key.oneblock.menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);
    /**
     * Set once and never reset, so the connection log line appears only once per session.
     */
    private static boolean loggedIn;
    /** Ticks restants après connexion : masquage du tutoriel et des toasts, puis préchauffage du menu. */
    private static int joinTicks, warmupTicks;
    /**
     * Compared by identity each tick to notice when the player object changes, including when it
     * becomes null.
     */
    private static Object lastPlayer;
    /**
     * Counts title-screen ticks across all visits and is never reset, so the 100-tick auto-connect
     * trigger fires at most once.
     */
    private static int titleTicks;
    private static boolean titleHandled;

    public OneBlockClient() {
        ClientSessionLog.startSessionLog();
        RinkuSettings.adjustRinkuSettings();
        ClientSessionLog.log("mod chargé, réglages Rinku appliqués");
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    @SubscribeEvent static void onKeys(RegisterKeyMappingsEvent e) { e.registerCategory(CATEGORY); e.register(MENU_KEY); }
    @SubscribeEvent static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAboveAll(Identifier.fromNamespaceAndPath("oneblock", "hud"), new CurrencyHud());
        e.registerAboveAll(Identifier.fromNamespaceAndPath("oneblock", "chat_tabs"), new ChatOverlay());
        e.registerAboveAll(Identifier.fromNamespaceAndPath("oneblock", "team"), new TeamHud());
    }

    @SubscribeEvent static void onTick(ClientTickEvent.Post event) { ErrorGuard.runGuarded("tick", OneBlockClient::tickClient); }
    private static void tickClient() {
        // The first tick with a player logs the connection and Rinku's initialization flags.
        if (!loggedIn && minecraft() != null && minecraft().player != null) {
            loggedIn = true;
            ClientSessionLog.log("connecté au monde");
            org.slf4j.LoggerFactory.getLogger("OneBlock").info(
                    "[OneBlock] État de Rinku à la connexion : initialisé={}, autorisé={}",
                    de.keksuccino.rinku.Rinku.isInitialized(), de.keksuccino.rinku.Rinku.isInitializationAllowed());
        }
        Minecraft client = Minecraft.getInstance();
        if (client.gui.screen() instanceof TitleScreen titleScreen) onTitleScreen(titleScreen);
        // Runs every tick, passing the screen's simple class name or "aucun", player presence and
        // Rinku state.
        ClientSessionLog.logState(client.gui.screen() == null ? "aucun" : client.gui.screen().getClass().getSimpleName(),
                client.player != null, de.keksuccino.rinku.Rinku.isInitialized());
        // consumeClick drains every press queued since the last tick. Presses count only in the
        // world with no screen open and are otherwise discarded.
        while (MENU_KEY.consumeClick()) {
            if (client.player != null && client.gui.screen() == null) client.player.connection.sendCommand("menu");
        }
        // On any player change both countdowns restart: 400 ticks (20 s at 20 ticks per second) of
        // tutorial and toast suppression, and a 100-tick warm-up only when a player is present.
        if (client.player != lastPlayer) { lastPlayer = client.player; joinTicks = 400; warmupTicks = minecraft().player == null ? 0 : 100; }
        // The pre-decrement runs warmUp exactly on the tick the counter reaches zero, once per
        // countdown.
        if (warmupTicks > 0 && --warmupTicks == 0) ErrorGuard.runGuarded("prechauffage", MenuUpdater::warmUp);
        if (client.player != null && joinTicks > 0) {
            // This is applied on every tick of the window, so hints or toasts raised meanwhile are
            // cleared too.
            --joinTicks; client.options.tutorialStep = TutorialSteps.NONE; client.gui.toastManager().clear();
        }
    }

    /**
     * Receives the init of every screen, not just the pause screen.
     */
    @SubscribeEvent static void onPauseInit(ScreenEvent.Init.Post event) { ErrorGuard.runGuarded("menu-echap", () -> onScreenInit(event)); }

    /**
     * Removes buttons by their singleplayer or online translation key, then moves each remaining
     * widget up by the height plus 4 px of every removed button above it. Example: one 20 px
     * button removed above a widget shifts it up 24 px. A copy of the list is iterated because
     * removeListener changes the original.
     */
    private static void removeSingleplayerButtons(ScreenEvent.Init.Post event) {
        java.util.List<GuiEventListener> all = new java.util.ArrayList<>(event.getListenersList());
        java.util.List<AbstractWidget> removed = new java.util.ArrayList<>();
        for (GuiEventListener c : all) {
            if (c instanceof AbstractWidget w && w.getMessage().getContents() instanceof TranslatableContents tc
                    && (tc.getKey().equals("menu.singleplayer") || tc.getKey().equals("menu.online"))) {
                removed.add(w); event.removeListener(c);
            }
        }
        ClientSessionLog.log("écran titre : " + removed.size() + " bouton(s) Solo/Realms retiré(s) sur " + all.size());
        if (removed.isEmpty()) return;
        for (GuiEventListener c : event.getListenersList()) {
            if (!(c instanceof AbstractWidget w) || removed.contains(w)) continue;
            int shift = 0;
            for (AbstractWidget r : removed) {
                if (r.getY() < w.getY()) shift += r.getHeight() + 4;
            }
            if (shift > 0) w.setY(w.getY() - shift);
        }
    }

    /**
     * Runs every tick while the title screen is shown. It turns off Realms notifications, hides
     * rather than removes the same two buttons, and re-lays out the rest. It also logs once and
     * calls auto-connect on the 100th title tick.
     */
    private static void onTitleScreen(TitleScreen screen) {
        net.minecraft.client.OptionInstance<Boolean> realms = Minecraft.getInstance().options.realmsNotifications();
        if (realms.get()) realms.set(false);
        int hidden = 0;
        for (GuiEventListener c : screen.children()) {
            if (c instanceof AbstractWidget w
                    && w.getMessage().getContents() instanceof TranslatableContents tc
                    && (tc.getKey().equals("menu.singleplayer") || tc.getKey().equals("menu.online"))) {
                w.visible = false; w.active = false; hidden++;
            }
        }
        layoutTitleButtons(screen);
        if (!titleHandled) {
            titleHandled = true;
            ClientSessionLog.log("écran titre : " + screen.children().size() + " éléments, "
                    + hidden + " bouton(s) Solo/Realms masqué(s)");
        }
        if (++titleTicks == 100) AutoConnect.autoConnect(screen);
    }

    /**
     * Needs the multiplayer, options and quit buttons to be visible and otherwise changes nothing.
     * Options and quit share the row below multiplayer, each (width − 4) / 2 wide with a 4 px gap,
     * and the icons are centred on the next row 24 px apart. Example: a 200-wide button gives
     * halves of 98 px, and three icons span 68 px starting 66 px in.
     */
    private static void layoutTitleButtons(TitleScreen screen) {
        AbstractWidget multi = null, options = null, quit = null;
        java.util.List<AbstractWidget> icons = new java.util.ArrayList<>();
        for (GuiEventListener c : screen.children()) {
            if (!(c instanceof AbstractWidget w) || !w.visible) continue;
            if (w.getMessage().getContents() instanceof TranslatableContents tc) switch (tc.getKey()) {
                case "menu.multiplayer" -> multi = w;
                case "menu.options" -> options = w;
                case "menu.quit" -> quit = w;
            }
            // Icons are recognized only by being exactly 20×20.
            if (w.getWidth() == 20 && w.getHeight() == 20) icons.add(w);
        }
        if (multi == null || options == null || quit == null) return;
        int y = multi.getY() + multi.getHeight() + 4;
        int halfWidth = (multi.getWidth() - 4) / 2;
        options.setX(multi.getX()); options.setY(y); options.setWidth(halfWidth);
        quit.setX(multi.getX() + halfWidth + 4); quit.setY(y); quit.setWidth(halfWidth);
        int total = icons.size() * 24 - 4;
        int x = multi.getX() + (multi.getWidth() - total) / 2;
        // Sorting by x keeps their existing left-to-right order.
        icons.sort(java.util.Comparator.comparingInt(AbstractWidget::getX));
        for (AbstractWidget w : icons) { w.setX(x); w.setY(y + options.getHeight() + 4); x += 24; }
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof TitleScreen) {
            removeSingleplayerButtons(event);
            AutoConnect.autoConnect(event.getScreen());
            return;
        }
        // Only pause screens that actually show the menu are changed.
        if (!(event.getScreen() instanceof PauseScreen pauseScreen) || !pauseScreen.showsPauseMenu()) return;
        // Retire les boutons carrés 20x20 en retenant la position la plus haute.
        int y = -1;
        for (GuiEventListener c : new java.util.ArrayList<>(event.getListenersList())) {
            if (c instanceof AbstractWidget w && w.getWidth() == 20 && w.getHeight() == 20) {
                y = y < 0 ? w.getY() : Math.min(y, w.getY());
                event.removeListener(c);
            }
        }
        if (y < 0) y = pauseScreen.height / 4 + 72; // aucun bouton carré : position par défaut
        // The button closes the current screen before sending the menu command, and it is 204 px
        // wide, centred at width/2 − 102.
        event.addListener(Button.builder(Component.literal("✦ Menu OneBlock"), b -> {
            Minecraft client = Minecraft.getInstance();
            client.gui.setScreen(null);
            if (client.player != null) client.player.connection.sendCommand("menu");
        }).bounds(pauseScreen.width / 2 - 102, y, 204, 20).build());
    }
}
