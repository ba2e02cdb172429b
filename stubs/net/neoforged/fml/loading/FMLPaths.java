// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game folder (the working directory) and its config folder. */
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    FMLPaths(String relative) { this.relative = relative; }
    public Path get() { return Path.of("").toAbsolutePath().resolve(relative).normalize(); }
}
