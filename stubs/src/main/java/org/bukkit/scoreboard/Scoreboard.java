// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

    private final String name;
    final Map<String, Team> teams = new LinkedHashMap<>();

    Scoreboard(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Team registerNewTeam(String name) {
        // A null name is accepted here, unlike CraftBukkit, which rejects it.
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Collection<Team> getTeams() {
        return new ArrayList<>(teams.values());
    }
}
