// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.fml;

import java.net.URISyntaxException;
import java.nio.file.Path;

/** The loaded mods; a mod's file is where its classes were loaded from. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    public static ModList get() { return INSTANCE; }

    public record ModFile(Path getFilePath) {}
    public record ModFileInfo(ModFile getFile) {}

    /** Only the mod this folder builds is known. */
    public ModFileInfo getModFileById(String modId) {
        if (!modId.equals("oneblock")) return null;
        try {
            return new ModFileInfo(new ModFile(Path.of(ModList.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
    private ModList() {}
}
