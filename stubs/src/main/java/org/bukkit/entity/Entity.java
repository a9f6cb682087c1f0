// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    EntityType getType();

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    String getCustomName();

    void setCustomName(String name);

    void setInvulnerable(boolean flag);

    void setGravity(boolean gravity);

    void setSilent(boolean flag);

    boolean setPassenger(Entity passenger);

    Entity getVehicle();

    void remove();
}
