// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.resources.Identifier;

/** A named key; click(keyCode) queues a press on every mapping bound to that key. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private final int keyCode;
    private final AtomicInteger clicks = new AtomicInteger();

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public String getName() { return name; }
    public int getKeyCode() { return keyCode; }
    public boolean consumeClick() { return clicks.getAndUpdate(n -> Math.max(0, n - 1)) > 0; }
    public static void click(int keyCode) { for (KeyMapping k : ALL) if (k.keyCode == keyCode) k.clicks.incrementAndGet(); }

    public record Category(Identifier id) {}
}
