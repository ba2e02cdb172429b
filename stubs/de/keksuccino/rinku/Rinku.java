// Stand-in for Rinku (not served by any registry): only what the oneblock mod calls.
package de.keksuccino.rinku;

import net.neoforged.fml.loading.MixinHooks;
import org.cef.CefSettings;

/** Starts no browser engine: initialize() only passes fresh settings through the mixin hook. */
public final class Rinku {
    private static volatile boolean initialized;
    private static CefSettings settings;

    public static boolean isInitialized() { return initialized; }
    public static boolean isInitializationAllowed() { return true; }

    public static synchronized void initialize() {
        if (initialized) return;
        settings = (CefSettings) MixinHooks.modifyArgs("org.cef.CefApp",
                "getInstance([Ljava/lang/String;Lorg/cef/CefSettings;)Lorg/cef/CefApp;", new CefSettings());
        initialized = true;
    }

    /** The settings as the mixins left them (null before initialize()). */
    public static CefSettings settings() { return settings; }
    public static RinkuBrowser createBrowser() { return new RinkuBrowser(); }
}
