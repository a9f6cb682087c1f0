// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.potion;

public class PotionEffectType {

    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
