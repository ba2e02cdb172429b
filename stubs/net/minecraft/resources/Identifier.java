// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.resources;

/** A namespaced id such as minecraft:stone. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }
    /** "a:b" or "b" (minecraft namespace). */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        if (!id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) throw new IllegalArgumentException("Identifiant invalide : " + id);
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }
    public String getPath() { return path; }
    public String getNamespace() { return namespace; }
    @Override public String toString() { return namespace + ":" + path; }
}
