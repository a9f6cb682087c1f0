// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.entity;

public interface ArmorStand extends Entity {

    void setVisible(boolean visible);

    void setSmall(boolean small);

    void setMarker(boolean marker);
}
