/*
 * Keeps a list of text holograms read from holograms.json, writes it back, and turns each entry
 * into a summon command for a text_display entity in the oneblock:islands dimension. load fills
 * the shared list, falling back to built-in defaults and saving them when the file is absent or
 * not a JSON array. Callers edit that same list through getHolograms or findHologram, and save
 * persists it. respawnAll kills every display carrying the shared tag and summons one per entry,
 * with toTitleJson turning each &-coded line into text components. forceChunks keeps the chunks
 * around the origin loaded.
 */
package fr.garrinia.oneblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.garrinia.oneblock.config.ConfigFiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Hologrammes en vrai texte Minecraft : des Text Display dans le monde
 * {@code oneblock:islands} (les chunks sont forcés), lus depuis {@code holograms.json}
 * (créé avec les hologrammes par défaut s'il est absent ou invalide).
 */
public final class HologramManager {

    private static final String HOLO_FILE = "holograms.json";
    /**
     * Each summoned display gets this tag and also this tag followed by an underscore and its id;
     * the kill selector in respawnAll matches only the shared tag.
     */
    private static final String HOLO_TAG = "oneblock_holo";

    /**
     * Live list: load replaces its contents, save and respawnAll read it, and getHolograms returns
     * this same instance, so edits made through it are what get saved and spawned.
     */
    private final List<Hologram> holograms = new ArrayList<>();

    public List<Hologram> getHolograms() {
        return holograms;
    }

    /**
     * Linear scan that returns the first entry whose id matches, or null when none does; ids are
     * never checked for uniqueness.
     */
    public Hologram findHologram(String id) {
        for (Hologram holo : holograms) {
            if (holo.holoId.equals(id)) {
                return holo;
            }
        }
        return null;
    }

    private static Hologram createHologram(String holoId, double posX, double posY, double posZ, float scale, String... lines) {
        Hologram holo = new Hologram();
        holo.holoId = holoId;
        holo.posX = posX;
        holo.posY = posY;
        holo.posZ = posZ;
        holo.scale = scale;
        holo.lines.addAll(List.of(lines));
        return holo;
    }

    /**
     * Used only when holograms.json cannot be read as an array; every position lies near the
     * origin, inside the chunks forceChunks loads.
     */
    private List<Hologram> defaultHolograms() {
        return List.of(
            createHologram("titre", 0.5, 105.5, -9.5, 1.6f,
                "[icon:logo]", "&6&lSKYLARK SERVEUR", "&7Survie OneBlock · Saison 1"),
            createHologram("menu", 0.5, 102.2, 7.5, 1.1f,
                "&a&lOuvre le menu avec la touche O", "&8(ou tape /menu)"),
            createHologram("oneblock", -9.5, 102.2, 0.5, 1f,
                "&6&lOneBlock", "&7Casse le bloc, il se régénère", "&7et les phases se débloquent"),
            createHologram("multi", 10.5, 102.2, 0.5, 1f,
                "&6&lJouer à plusieurs", "&7/party · /friend · /trust")
        );
    }

    public void load() {
        holograms.clear();
        JsonElement element = ConfigFiles.readJson(HOLO_FILE);
        // A readable file holding an empty array yields no holograms and is not replaced with
        // defaults; only a null result or a non-array triggers the fallback.
        if (element != null && element.isJsonArray()) {
            for (JsonElement el : element.getAsJsonArray()) {
                // A missing or wrongly typed id, coordinate or lines member throws, from Gson or
                // as a null dereference; the catch logs that entry and the loop moves on to the
                // next one.
                try {
                    JsonObject obj = el.getAsJsonObject();
                    Hologram holo = new Hologram();
                    holo.holoId = obj.get("id").getAsString();
                    holo.posX = obj.get("x").getAsDouble();
                    holo.posY = obj.get("y").getAsDouble();
                    holo.posZ = obj.get("z").getAsDouble();
                    if (obj.has("scale")) {
                        holo.scale = obj.get("scale").getAsFloat();
                    }
                    if (obj.has("billboard")) {
                        holo.billboard = obj.get("billboard").getAsString();
                    }
                    for (JsonElement line : obj.getAsJsonArray("lines")) {
                        holo.lines.add(line.getAsString());
                    }
                    holograms.add(holo);
                } catch (RuntimeException e) {
                    ConfigFiles.LOGGER.warn("[OneBlock] Hologramme ignoré dans {} : {}", HOLO_FILE, el);
                }
            }
        } else {
            holograms.addAll(defaultHolograms());
            // Saving the defaults at once means the next load reads them from disk instead of
            // falling back again.
            save();
        }
    }

    public void save() {
        JsonArray array = new JsonArray();
        for (Hologram holo : holograms) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", holo.holoId);
            obj.addProperty("x", holo.posX);
            obj.addProperty("y", holo.posY);
            obj.addProperty("z", holo.posZ);
            // Scale and billboard are always written, so a saved file spells out the values load
            // would otherwise default.
            obj.addProperty("scale", holo.scale);
            obj.addProperty("billboard", holo.billboard);
            JsonArray lines = new JsonArray();
            holo.lines.forEach(lines::add);
            obj.add("lines", lines);
            array.add(obj);
        }
        ConfigFiles.writeJson(HOLO_FILE, array);
    }

    // --- Construction du composant texte ---

    public static final Map<String, String> ICON_GLYPHS = Map.ofEntries(
        Map.entry("logo", "\uE020"), Map.entry("heart", "\uE000"), Map.entry("coin", "\uE001"),
        Map.entry("gem", "\uE002"), Map.entry("star", "\uE003"), Map.entry("server", "\uE004"),
        Map.entry("pick", "\uE005"), Map.entry("party", "\uE006"), Map.entry("season", "\uE007"),
        Map.entry("block", "\uE008"), Map.entry("joueur", "\uE010"), Map.entry("vip", "\uE011"),
        Map.entry("modo", "\uE012"), Map.entry("admin", "\uE013"));
    /**
     * Indexed by the position of the code character in 0123456789abcdef, so &6 maps to gold and &f
     * to white.
     */
    private static final String[] COLOR_NAMES = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white"};

    private static String escapeJson(String s) {
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added before each quote would itself be doubled.
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Texte formaté d'holo/titre : codes &amp;couleur / &amp;l / &amp;o / &amp;r et icônes
     * {@code [icon:nom]} (police {@code oneblock:icons}). Préfixe {@code <title>} = police
     * des titres {@code oneblock:title}. Rendu en liste de composants texte séparés par des virgules.
     */
    static String toTitleJson(String raw) {
        // The prefix is seven characters, hence substring(7); the flag then adds the title font to
        // every text run but not to icons.
        boolean title = raw.startsWith("<title>");
        if (title) {
            raw = raw.substring(7);
        }
        List<String> parts = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        String color = "white";
        boolean bold = false;
        boolean italic = false;
        int i = 0;
        while (i < raw.length()) {
            char c = raw.charAt(i);
            if (c == '[' && raw.startsWith("[icon:", i)) {
                // The text at i starts with [icon:, so any ] found lies past i; when none exists
                // close is -1 and the [ falls through to be kept as plain text.
                int close = raw.indexOf(']', i);
                if (close > 0) {
                    flushTextRun(parts, run, color, bold, italic, title);
                    // An icon name missing from ICON_GLYPHS produces no output, but the tag is
                    // still consumed.
                    String glyph = ICON_GLYPHS.get(raw.substring(i + 6, close));
                    if (glyph != null) {
                        parts.add("{text:\"" + glyph + "\",font:\"oneblock:icons\"}");
                    }
                    i = close + 1;
                    continue;
                }
            }
            // Style carries across codes: &l and &o only switch on, and only &r clears them and
            // resets the colour to white. For &6&lOneBlock, &6 sets gold and &l sets bold, both
            // flushes see an empty run, and the final flush emits OneBlock as gold, bold, not
            // italic. An & followed by any other character, or ending the string, stays as text.
            if (c == '&' && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(i + 1));
                int colorIndex = "0123456789abcdef".indexOf(code);
                if (colorIndex >= 0 || code == 'l' || code == 'o' || code == 'r') {
                    flushTextRun(parts, run, color, bold, italic, title);
                    if (colorIndex >= 0) {
                        color = COLOR_NAMES[colorIndex];
                    } else if (code == 'l') {
                        bold = true;
                    } else if (code == 'o') {
                        italic = true;
                    } else {
                        color = "white";
                        bold = false;
                        italic = false;
                    }
                    i += 2;
                    continue;
                }
            }
            run.append(c);
            i++;
        }
        flushTextRun(parts, run, color, bold, italic, title);
        // A blank or codes-only line still yields one component, a single space, so summonCommand
        // never joins an empty slot between commas.
        if (parts.isEmpty()) {
            parts.add("{text:\" \"}");
        }
        return String.join(",", parts);
    }

    /**
     * Emits the pending run with the style in force before the code that triggered the flush, then
     * empties the builder; an empty run adds nothing, so consecutive codes create no blank
     * components.
     */
    private static void flushTextRun(List<String> parts, StringBuilder run, String color, boolean bold, boolean italic, boolean title) {
        if (run.isEmpty()) {
            return;
        }
        parts.add("{text:\"" + escapeJson(run.toString()) + "\",color:\"" + color
            + "\",bold:" + bold + ",italic:" + italic + (title ? ",font:\"oneblock:title\"" : "") + "}");
        run.setLength(0);
    }

    private static String summonCommand(Hologram holo) {
        // The array opens with an empty string, then each line's components follow, with a newline
        // string between lines; two lines give the empty string, line one's components, a newline,
        // then line two's components.
        StringBuilder json = new StringBuilder("[\"\"");
        for (int i = 0; i < holo.lines.size(); i++) {
            if (i > 0) {
                json.append(",\"\\n\"");
            }
            json.append(",").append(toTitleJson(holo.lines.get(i)));
        }
        json.append("]");
        // The scale is written once per axis with an f suffix, so 1.6 becomes 1.6f three times;
        // the rotations are identity quaternions and the translation is zero.
        float s = holo.scale;
        return "execute in oneblock:islands run summon minecraft:text_display "
            + holo.posX + " " + holo.posY + " " + holo.posZ
            + " {Tags:[\"" + HOLO_TAG + "\",\"" + HOLO_TAG + "_" + holo.holoId + "\"]"
            + ",billboard:\"" + holo.billboard + "\""
            + ",background:0,line_width:300,see_through:false"
            + ",transformation:{left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]"
            + ",translation:[0f,0f,0f],scale:[" + s + "f," + s + "f," + s + "f]}"
            + ",text:" + json + "}";
    }

    /** Force les 16 chunks autour de l'origine, où se trouvent les holos. */
    public void forceChunks(ServerLevel level) {
        // A null level returns silently with nothing forced.
        if (level == null) {
            return;
        }
        // cx and cz each run from -2 to 1, a four-by-four square of chunks covering block
        // coordinates -32 to 31 on both axes.
        for (int cx = -2; cx <= 1; cx++) {
            for (int cz = -2; cz <= 1; cz++) {
                level.setChunkForced(cx, cz, true);
            }
        }
    }

    /** Supprime les anciens holos oneblock et recrée tous ceux de la liste. */
    public void respawnAll(MinecraftServer server) {
        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
        // Killing every tagged display first means repeated calls replace the holograms rather
        // than duplicate them, and entries removed from the list vanish from the world.
        runCommand(server, src, "execute in oneblock:islands run kill @e[type=minecraft:text_display,tag=" + HOLO_TAG + "]");
        for (Hologram holo : holograms) {
            runCommand(server, src, summonCommand(holo));
        }
    }

    private void runCommand(MinecraftServer server, CommandSourceStack src, String command) {
        try {
            // A runtime failure is logged with the full command and swallowed, so one bad hologram
            // does not stop the rest of respawnAll.
            server.getCommands().performPrefixedCommand(src, command);
        } catch (RuntimeException e) {
            ConfigFiles.LOGGER.warn("[OneBlock] Hologramme non créé : {}", command, e);
        }
    }

    /**
     * Mutable record shared by load, save and summonCommand; scale 1 and billboard center are the
     * values kept when the JSON omits them.
     */
    public static final class Hologram {
        public String holoId;
        public double posX, posY, posZ;
        public float scale = 1f;
        public String billboard = "center";
        public List<String> lines = new ArrayList<>();
    }
}
