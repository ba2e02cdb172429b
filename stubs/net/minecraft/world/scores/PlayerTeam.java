// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** A team: its members' names, shown with its prefix and suffix. */
public class PlayerTeam {
    private final String name;
    private Component prefix = Component.empty(), suffix = Component.empty();
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) { this.name = name; }
    public String getName() { return name; }
    public void setPlayerPrefix(Component c) { prefix = c; }
    public void setPlayerSuffix(Component c) { suffix = c; }
    public Component getPlayerPrefix() { return prefix; }
    public Component getPlayerSuffix() { return suffix; }
    public Set<String> getPlayers() { return players; }
}
