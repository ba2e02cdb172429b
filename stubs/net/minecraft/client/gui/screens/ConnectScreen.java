// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

/** Opens no connection: records the attempt ("name @ host:port") and tells the listener. */
public final class ConnectScreen {
    public static volatile String lastAttempt;
    public static volatile Consumer<String> listener;

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        lastAttempt = data.name() + " @ " + address;
        Consumer<String> l = listener;
        if (l != null) l.accept(lastAttempt);
    }
}
