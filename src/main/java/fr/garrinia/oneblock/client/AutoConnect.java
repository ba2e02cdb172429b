/*
 * Connects the client to a configured server at most once per game session, reading the target
 * from oneblock-client.json in the config directory. If the file is missing, it is created with
 * the built-in defaults and those defaults are used. If it exists, each key replaces its default
 * only when present. Read or parse failures are logged and the values applied so far still stand.
 */
package fr.garrinia.oneblock.client;

import net.minecraft.client.gui.screens.ConnectScreen;

final class AutoConnect {
    /** Une seule tentative par session. */
    private static boolean attempted;
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().setPrettyPrinting().create();

    /** Connexion automatique au serveur configuré ; crée la configuration locale si elle manque. */
    static void autoConnect(net.minecraft.client.gui.screens.Screen titleScreen) {
        if (attempted) return;
        attempted = true;
        boolean enabled = true;
        String address = "172.20.30.10:8131";
        String name = "Serveur Exemple";

        java.nio.file.Path config = net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("oneblock-client.json");
        try {
            if (!java.nio.file.Files.exists(config)) {
                com.google.gson.JsonObject json = new com.google.gson.JsonObject();
                json.addProperty("autoConnect", true);
                json.addProperty("serverAddress", address);
                json.addProperty("serverName", name);
                java.nio.file.Files.writeString(config, GSON.toJson(json), java.nio.charset.StandardCharsets.UTF_8);
            } else {
                com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(
                        java.nio.file.Files.readString(config, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                // A value of the wrong type throws here and lands in the catch, keeping whatever
                // keys were already applied.
                if (json.has("autoConnect")) enabled = json.get("autoConnect").getAsBoolean();
                if (json.has("serverAddress")) address = json.get("serverAddress").getAsString();
                if (json.has("serverName")) name = json.get("serverName").getAsString();
            }
        } catch (java.io.IOException | RuntimeException ex) {
            ClientSessionLog.log("connexion auto : config illisible : " + ex);
        }
        // When disabled or given a blank address no connection is made, and attempted still stays
        // true.
        if (!enabled || address.isBlank()) return;

        // Effectively final copies are needed for capture by the lambda.
        String finalAddress = address, finalName = name;
        ClientSessionLog.log("connexion automatique à " + finalAddress);
        // Connexion différée sur le fil du client.
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        // The ServerData is built on the fly from the configured name and address and is handed
        // straight to startConnecting.
        client.execute(() -> ConnectScreen.startConnecting(titleScreen, client,
                net.minecraft.client.multiplayer.resolver.ServerAddress.parseString(finalAddress),
                new net.minecraft.client.multiplayer.ServerData(finalName, finalAddress,
                        net.minecraft.client.multiplayer.ServerData.Type.OTHER), false, null));
    }

    private AutoConnect() {}
}
