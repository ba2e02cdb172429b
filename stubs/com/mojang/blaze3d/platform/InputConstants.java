// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, MOUSE }
}
