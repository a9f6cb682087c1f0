// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        runTaskLater(plugin, 0);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getServer().schedule(plugin, this, delay, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(plugin, this, delay, period);
    }
}
