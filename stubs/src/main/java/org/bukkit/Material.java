// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, APPLE, BOW, TORCH, DIAMOND, GOLD_INGOT, IRON_SWORD, DIAMOND_SWORD
}
