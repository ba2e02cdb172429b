/*
 * Entry points that hand each received server payload to the matching client component, each
 * wrapped in ErrorGuard.runGuarded under its own label. Resource payloads are also logged on
 * arrival, and notifications are shown directly here.
 */
package fr.garrinia.oneblock.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;

/** Réception des paquets serveur. */
public final class ClientPackets {
    private ClientPackets() {}

    public static void handleState(fr.garrinia.oneblock.c.ClientHoloPayload p) {
        ErrorGuard.runGuarded("menu-etat", () -> MenuUpdater.applyState(p));
    }

    public static void handlePage(fr.garrinia.oneblock.c.ClientEventPayload p) {
        ErrorGuard.runGuarded("menu-page", () -> MenuUpdater.showPage(p.pageId(), p.pageData()));
    }

    public static void handleTeam(fr.garrinia.oneblock.c.ClientDungeonPayload payload) {
        ErrorGuard.runGuarded("equipe-donnees", () -> TeamHud.setTeam(payload));
    }

    public static void handleResource(fr.garrinia.oneblock.c.ClientStatePayload p) {
        ClientSessionLog.log("ressource reçue : " + p.name());
        ErrorGuard.runGuarded("menu-ressource", () -> MenuUpdater.applyResource(p));
    }

    /**
     * The title and body appear as a system toast under the periodic-notification id, so a new
     * notification updates a visible toast with that id instead of stacking. The chime plays only
     * when a player is in the world.
     */
    public static void handleNotify(fr.garrinia.oneblock.c.NotifyPayload p) {
        ErrorGuard.runGuarded("notification", () -> {
            Minecraft client = Minecraft.getInstance();
            SystemToast.addOrUpdate(client.gui.toastManager(),
                    SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    net.minecraft.network.chat.Component.literal(p.title()),
                    net.minecraft.network.chat.Component.literal(p.body()));
            if (client.player != null)
                client.player.playSound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_CHIME.value(), 0.8F, 1.4F);
        });
    }

    public static void handleHud(fr.garrinia.oneblock.c.ClientSyncPayload payload) {
        ErrorGuard.runGuarded("hud-donnees", () -> CurrencyHud.setSnapshot(payload));
    }
}
