// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.scores;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Objectives, what each display slot shows, and teams. */
public class Scoreboard {
    /**
     * Unlike Minecraft's Scoreboard, which also keeps each holder's score for every objective,
     * this stub holds no scores, only objectives, display-slot choices and teams.
     */
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("Un objectif nommé " + name + " existe déjà");
        Objective o = new Objective(name, criteria, displayName, renderType, numberFormat);
        objectives.put(name, o);
        return o;
    }
    public void setDisplayObjective(DisplaySlot slot, Objective o) { displayed.put(slot, o); }
    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Une équipe nommée " + name + " existe déjà");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }
    /** A player is in one team at a time. */
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teams.values().forEach(t -> t.getPlayers().remove(player));
        return team.getPlayers().add(player);
    }
    public PlayerTeam getPlayersTeam(String player) {
        for (PlayerTeam t : teams.values()) if (t.getPlayers().contains(player)) return t;
        return null;
    }
    public void removePlayerTeam(PlayerTeam team) { teams.remove(team.getName()); }
}
