// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardManager {

    private final List<Scoreboard> scoreboards = new ArrayList<>();

    public ScoreboardManager() {
        getNewScoreboard();
    }

    public Scoreboard getMainScoreboard() {
        return scoreboards.get(0);
    }

    public Scoreboard getNewScoreboard() {
        Scoreboard board = new Scoreboard(scoreboards.isEmpty() ? "main" : "new" + scoreboards.size());
        scoreboards.add(board);
        return board;
    }

    public List<Scoreboard> getScoreboards() {
        return scoreboards;
    }
}
