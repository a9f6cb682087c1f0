// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
