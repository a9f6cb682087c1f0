/*
 * Holds the in-memory counter used to number new giants. Five ticks after construction it scans
 * every world's entities for giants named "GULLIVER:<n>" and sets the counter to the largest n, or
 * 0 if there are none. The create command then adds one and stores the result back.
 */
package com.gallerex.gullivers;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.scheduler.BukkitRunnable;

public class GulliverStorage {

    private Gulliver m;
    private int giantIndex;

    public GulliverStorage(Gulliver m) {
        this.m = m;

        new BukkitRunnable() {
            // A field of the task, which runs once, so the maximum is collected over every world
            // in a single pass.
            int current_highest = 0;
            public void run() {
                for (World w: Bukkit.getWorlds()) {
                    for (Entity e: w.getEntities()) {
                        if (e.getType() != EntityType.GIANT) {
                            continue;
                        }
                        String name = e.getCustomName();
                        if (name == null || !name.startsWith("GULLIVER")) {
                            continue;
                        }
                        String[] nm = name.split(":");
                        // For example, "GULLIVER:7" gives 7.
                        int ind = Integer.parseInt(nm[1]);
                        if (ind > current_highest) {
                            current_highest = ind;
                        }
                    }
                }
                // continue numbering after the highest existing id
                setGiantIndex(current_highest);
            }
        }.runTaskLater(m, 5);
    }

    public void setGiantIndex(int giantIndex) {
        this.giantIndex = giantIndex;
    }

    public int getGiantIndex() {
        return giantIndex;
    }
}
