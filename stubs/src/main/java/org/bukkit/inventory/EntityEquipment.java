// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.inventory;

/** One hand: on 1.8 it is the only hand, later it is the main hand. */
public class EntityEquipment {

    private ItemStack hand;

    public ItemStack getItemInHand() {
        return hand;
    }

    public void setItemInHand(ItemStack item) {
        hand = item;
    }

    public ItemStack getItemInMainHand() {
        return hand;
    }

    public void setItemInMainHand(ItemStack item) {
        hand = item;
    }
}
