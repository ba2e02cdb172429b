// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.sounds.SoundEvent;

/** The client's player; sounds it plays are kept by id for the host to print (and clear). */
public class LocalPlayer {
    public final ClientPacketListener connection;
    public final List<String> soundsPlayed = new CopyOnWriteArrayList<>();

    public LocalPlayer(ClientPacketListener connection) { this.connection = connection; }

    public void playSound(SoundEvent sound, float volume, float pitch) { soundsPlayed.add(sound.location().toString()); }
}
