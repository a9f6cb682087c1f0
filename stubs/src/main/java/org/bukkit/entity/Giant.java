// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Giant extends Entity {

    boolean addPotionEffect(PotionEffect effect);

    boolean hasPotionEffect(PotionEffectType type);

    EntityEquipment getEquipment();

    void setAI(boolean ai);

    boolean hasAI();

    void setRemoveWhenFarAway(boolean remove);
}
