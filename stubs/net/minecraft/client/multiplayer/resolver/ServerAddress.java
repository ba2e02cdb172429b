// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    /** "host:port", "host" (port 25565) or "[v6]:port". */
    public static ServerAddress parseString(String text) {
        String s = text.trim(), host = s;
        int port = 25565, colon = s.lastIndexOf(':');
        if (colon > 0 && (s.indexOf(':') == colon || s.charAt(colon - 1) == ']')) {
            host = s.substring(0, colon);
            try { port = Integer.parseInt(s.substring(colon + 1)); } catch (NumberFormatException e) { port = 25565; }
        }
        if (host.startsWith("[") && host.endsWith("]")) host = host.substring(1, host.length() - 1);
        return new ServerAddress(host, port);
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
    @Override public String toString() { return host + ":" + port; }
}
