// Stand-in for NeoForge (not served by any registry): only what the oneblock mod calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
