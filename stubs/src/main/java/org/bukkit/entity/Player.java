// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public interface Player extends Entity, CommandSender {

    ItemStack getItemInHand();
}
