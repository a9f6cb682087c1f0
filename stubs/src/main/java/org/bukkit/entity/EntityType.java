// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, GIANT, ARMOR_STAND
}
