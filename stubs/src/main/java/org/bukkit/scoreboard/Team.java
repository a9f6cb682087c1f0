// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Team {

    public enum Option {
        COLLISION_RULE
    }

    public enum OptionStatus {
        ALWAYS, NEVER
    }

    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    private boolean canSeeFriendlyInvisibles = true;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        options.put(Option.COLLISION_RULE, OptionStatus.ALWAYS);
    }

    public Set<String> getEntries() {
        // Live and writable here, whereas CraftBukkit returns an immutable copy.
        return entries;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean canSeeFriendlyInvisibles() {
        return canSeeFriendlyInvisibles;
    }

    public void setCanSeeFriendlyInvisibles(boolean enabled) {
        canSeeFriendlyInvisibles = enabled;
    }

    public OptionStatus getOption(Option option) {
        return options.get(option);
    }

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    /**
     * The team keeps working after this call here, whereas in CraftBukkit every later call on an
     * unregistered team throws IllegalStateException.
     */
    public void unregister() {
        scoreboard.teams.remove(name, this);
    }

    @Override
    public String toString() {
        return scoreboard.getName() + " " + name + " entries=" + entries + " seeFriendlyInvisibles="
                + canSeeFriendlyInvisibles + " collision=" + options.get(Option.COLLISION_RULE);
    }
}
