// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.scoreboard;

public class ScoreboardManager {

    private final Scoreboard mainScoreboard = new Scoreboard("main");

    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }
}
