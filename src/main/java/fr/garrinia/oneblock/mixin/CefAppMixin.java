package fr.garrinia.oneblock.mixin;

import fr.garrinia.oneblock.client.ClientSessionLog;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

import org.cef.CefApp;
import org.cef.CefSettings;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Donne au navigateur Chromium embarqué un profil (dossier de cache racine)
 * propre à cette instance, isolé dans son dossier de jeu.
 */
@Mixin(value = CefApp.class, remap = false)
public abstract class CefAppMixin {

    /**
     * Runs at the head of getInstance, so the settings are rewritten before CefApp reads them.
     */
    @ModifyVariable(method = "getInstance([Ljava/lang/String;Lorg/cef/CefSettings;)Lorg/cef/CefApp;",
        at = @At("HEAD"), argsOnly = true, remap = false)
    private static CefSettings oneblock$ownProfile(CefSettings settings) {
        try {
            // A null settings argument is passed through unchanged.
            if (settings != null) {
                // Le dossier de profil est placé dans le dossier de jeu de l'instance.
                Path profile = FMLPaths.GAMEDIR.get().resolve("rinku-profile").toAbsolutePath();
                // Creates the folder, and any missing parents, before Chromium uses it; does
                // nothing if it already exists.
                Files.createDirectories(profile);
                settings.root_cache_path = profile.toString();
                ClientSessionLog.log("Chromium : profil propre à cette instance : " + profile);
            }
        } catch (Throwable t) {
            // Any failure, even an Error, is only logged and the settings keep their previous
            // cache path.
            ClientSessionLog.log("Chromium : profil propre impossible : " + t);
        }
        return settings;
    }
}
