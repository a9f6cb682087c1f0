// Stand-in for the server's entities, not the real thing: every entity the stand-in spawns is one of
// these, so the 1.8 cast to CraftEntity works on any version.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Unlike CraftBukkit, where each CraftEntity wraps a live game entity, here the entity's own
 * fields hold all its state: flags, potion effects, one equipment hand and a location that is
 * copied in and out. Ids come from a static counter, so the first entity created gets 1.
 */
public class CraftEntity implements Entity {

    private static int lastId;

    private final int id = ++lastId;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final net.minecraft.server.v1_8_R3.Entity handle = new net.minecraft.server.v1_8_R3.Entity();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private Location location;
    private String customName;
    private Entity passenger, vehicle;
    private boolean ai = true, invulnerable, gravity = true, silent, removeWhenFarAway = true, visible = true, small, marker;

    protected CraftEntity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public static CraftEntity create(EntityType type, Location location) {
        // Only giants and armor stands can be spawned here, while the game can spawn many more
        // entity types.
        switch (type) {
            case GIANT:
                return new CraftGiant(location);
            case ARMOR_STAND:
                return new CraftArmorStand(location);
            default:
                throw new IllegalArgumentException("Cannot spawn " + type);
        }
    }

    public int getEntityId() {
        return id;
    }

    public net.minecraft.server.v1_8_R3.Entity getHandle() {
        return handle;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds here, whereas CraftBukkit refuses to teleport an entity that carries a
     * passenger or is dead.
     */
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean flag) {
        silent = flag;
    }

    public Entity getPassenger() {
        return passenger;
    }

    public boolean setPassenger(Entity passenger) {
        this.passenger = passenger;
        ((CraftEntity) passenger).vehicle = this;
        return true;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void remove() {
        getWorld().remove(this);
    }

    /** Like the game, an effect of a type the entity already has is not replaced. */
    public boolean addPotionEffect(PotionEffect effect) {
        return effects.putIfAbsent(effect.getType(), effect) == null;
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public void clearPotionEffects() {
        effects.clear();
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public ItemStack getItemInHand() {
        ItemStack hand = equipment.getItemInHand();
        return hand == null ? new ItemStack(Material.AIR) : hand;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean hasAI() {
        return ai;
    }

    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    /** The line the console's entities verb prints. */
    @Override
    public String toString() {
        return id + " " + type + " " + customName + " " + location.getX() + " " + location.getY() + " "
                + location.getZ() + " " + location.getYaw() + " ai=" + ai + " invulnerable=" + invulnerable
                + " gravity=" + gravity + " silent=" + silent + " effects=" + effects.values() + " hand="
                + equipment.getItemInHand() + " passenger="
                + (passenger instanceof CraftEntity ? ((CraftEntity) passenger).id : "-") + " noclip=" + handle.noclip;
    }

    public static class CraftGiant extends CraftEntity implements Giant {

        CraftGiant(Location location) {
            super(EntityType.GIANT, location);
        }
    }

    public static class CraftArmorStand extends CraftEntity implements ArmorStand {

        CraftArmorStand(Location location) {
            super(EntityType.ARMOR_STAND, location);
        }
    }

    /** Ops hold every permission, other players none. What a player is sent prints as [NAME] message. */
    public static class CraftPlayer extends CraftEntity implements Player {

        private final String name;
        private final boolean op;
        private final List<String> messages = new ArrayList<>();

        public CraftPlayer(String name, boolean op, Location location) {
            super(EntityType.PLAYER, location);
            this.name = name;
            this.op = op;
        }

        public String getName() {
            return name;
        }

        public boolean hasPermission(String permission) {
            return op;
        }

        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[" + name + "] " + message);
        }

        public List<String> getMessages() {
            return messages;
        }
    }
}
