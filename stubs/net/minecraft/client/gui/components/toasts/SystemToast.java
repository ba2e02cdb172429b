// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast {
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component body) {
        manager.addOrUpdate(id, title.getString() + (body == null ? "" : " — " + body.getString()));
    }

    public enum SystemToastId { NARRATOR_TOGGLE, PERIODIC_NOTIFICATION }
}
