// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {

    private final String name;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** A copy, so callers may remove entities while they walk it. */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return add(CraftEntity.create(type, location));
    }

    public <T extends Entity> T add(T entity) {
        entities.add(entity);
        return entity;
    }

    public void remove(Entity entity) {
        entities.remove(entity);
    }
}
