// Stand-in for Minecraft's Scoreboard: its teams; a player is in at most one. Kept for the running
// server only, which the mod's reads do not outlive.
package net.minecraft.world.scores;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** Puts the player into the team, out of any other. */
    public void addPlayerToTeam(String player, PlayerTeam team) {
        teams.values().forEach(t -> t.players.remove(player));
        team.players.add(player);
    }

    /** The team the player is in, or null. */
    public PlayerTeam getPlayersTeam(String player) {
        return teams.values().stream().filter(t -> t.players.contains(player)).findFirst().orElse(null);
    }
}
