/*
 * Keeps tagged giants hidden and in place. After 1.8 it also gives each online player a scoreboard
 * team that holds the giants' UUIDs. The constructor registers this listener, assigns teams to
 * players already online after five ticks, and starts a repeating task that restores invisibility.
 * The teams map, keyed by player, is shared by the join and quit handlers, by addGiant and by
 * removeAllTeam. On 1.8, damage from entities to tagged giants is cancelled, and giants are
 * mounted on a no-clip armour stand. When a tagged giant dies, a copy with the same name and item
 * is spawned in its place.
 */
package com.gallerex.gullivers;

import java.util.HashMap;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Team;

public class GulliverManager implements Listener {

    private Gulliver m;

    public GulliverManager(Gulliver m) {
        this.m = m;
        // On 1.8 all team work is skipped, matching the guards in assignTeam, removeAllTeam and
        // onQuit.
        if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {

            tryRemoveAllTeam();

            // Gives every player already online its own team, five ticks after startup.
            new BukkitRunnable() {
                public void run() {
                    for (Player p: Bukkit.getOnlinePlayers()) {
                        assignTeam(p);
                    }
                }
            }.runTaskLater(m, 5);
        }
        m.getServer().getPluginManager().registerEvents(this, m);

        // Must be set before the timer below starts, because the timer's task reads it.
        invis = new PotionEffect(PotionEffectType.INVISIBILITY, 1000000, 1);
        // First run after 20 ticks, then every 10000 (about 8.3 minutes). It re-adds invisibility
        // to tagged giants that lost it, on the main thread. 1000000 ticks is about 13.9
        // hours.
        new BukkitRunnable() {
            public void run() {
                for (World w: Bukkit.getWorlds()) {
                    if (w.getDifficulty() == Difficulty.PEACEFUL) {
                        continue;
                    }
                    for (Entity e: w.getEntities()) {
                        if (e.getType() != EntityType.GIANT) {
                            continue;
                        }
                        final Giant g = (Giant) e;

                        // On later versions only giants with AI off count as tagged ones. On 1.8
                        // the name check alone decides.
                        if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
                            if (g.hasAI()) {
                                continue;
                            }
                        }

                        if (g.getCustomName() == null) {
                            continue;
                        }
                        if (!g.getCustomName().startsWith("GULLIVER")) {
                            continue;
                        }
                        if (g.hasPotionEffect(PotionEffectType.INVISIBILITY)) {
                            continue;
                        }

                        new BukkitRunnable() {
                            public void run() {
                                g.addPotionEffect(invis);
                            }
                        }.runTask(m);
                    }
                }

            }
        }.runTaskTimer(m, 20, 10000);
    }

    private PotionEffect invis;

    /**
     * Only on 1.8, where giants are not marked invulnerable, does this cancel damage dealt by
     * entities to tagged giants. Other kinds of death go through onDeath, which respawns them.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        Entity e = event.getEntity();
        if (e.getType() != EntityType.GIANT) {
            return;
        }
        Giant g = (Giant) e;
        if (g.getCustomName() == null) {
            return;
        }
        if (!g.getCustomName().startsWith("GULLIVER")) {
            return;
        }
        event.setCancelled(true);
    }

    /**
     * On the next tick it sets the team to hide friendly invisibles and never collide. It then
     * adds the UUID of every AI-less tagged giant in non-peaceful worlds, so a newly joined player
     * gets the giants that already exist.
     */
    public void assignTeamToGiant(final Team t) {
        new BukkitRunnable() {
            public void run() {
                t.setCanSeeFriendlyInvisibles(false);
                t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
                for (World w: Bukkit.getWorlds()) {
                    if (w.getDifficulty() == Difficulty.PEACEFUL) {
                        continue;
                    }
                    for (Entity e: w.getEntities()) {
                        if (e.getType() != EntityType.GIANT) {
                            continue;
                        }
                        Giant g = (Giant) e;
                        if (g.hasAI()) {
                            continue;
                        }
                        if (g.getCustomName() == null) {
                            continue;
                        }
                        if (!g.getCustomName().startsWith("GULLIVER")) {
                            continue;
                        }
                        String uuid = g.getUniqueId().toString();
                        t.addEntry(uuid);
                    }
                }

            }
        }.runTask(m);
    }

    public void assignTeam(Player p) {
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        Random rand = new Random();
        // Names are "Gull" plus 0 to 99999. A number already taken is drawn again, because
        // registerNewTeam throws on a name that is not unique on the scoreboard.
        Integer i = rand.nextInt(100000);
        while (Bukkit.getScoreboardManager().getMainScoreboard().getTeam("Gull" + i.toString()) != null) {
            i = rand.nextInt(100000);
        }
        // The player is added by name and the team is stored under the Player object, which is how
        // onQuit finds it again.
        Team t = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("Gull" + i.toString());
        t.addEntry(p.getName());
        teams.put(p, t);
        assignTeamToGiant(t);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        assignTeam(p);
    }

    /**
     * Holds one team for each player since they joined. onQuit removes the entry.
     */
    private HashMap < Player, Team > teams = new HashMap < > ();

    /**
     * Called from onDisable to unregister every team from the main scoreboard. The map itself is
     * not cleared.
     */
    public void removeAllTeam() {
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        for (Team t: teams.values()) {
            t.unregister();
        }
    }

    /**
     * Same body as removeAllTeam. The constructor calls it before any team is assigned.
     */
    public void tryRemoveAllTeam() {
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        for (Team t: teams.values()) {
            t.unregister();
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        // Players with no stored team, which includes everyone on 1.8, are ignored.
        Team t = teams.get(event.getPlayer());
        if (t == null) {
            return;
        }
        teams.remove(event.getPlayer());
        t.unregister();
    }

    /**
     * Adds the giant to each current team. Players who join later pick it up through the scan in
     * assignTeamToGiant.
     */
    public void addGiant(Giant g) {
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            return;
        }
        String uuid = g.getUniqueId().toString();
        for (Team t: teams.values()) {
            t.addEntry(uuid);
        }
    }

    /**
     * Replaces a dying tagged giant with a new one at the same spot that carries the same name and
     * held item.
     */
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() != EntityType.GIANT) {
            return;
        }
        final Giant g = (Giant) event.getEntity();

        if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
            if (g.hasAI()) {
                return;
            }
        }

        if (g.getCustomName() == null) {
            return;
        }
        if (!g.getCustomName().startsWith("GULLIVER")) {
            return;
        }

        final Giant g2 = (Giant) g.getWorld().spawnEntity(g.getLocation(), EntityType.GIANT);

        String name = g.getCustomName();
        ItemStack item = null;
        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
            item = g.getEquipment().getItemInHand();
        } else {
            item = g.getEquipment().getItemInMainHand();
        }
        // This replacement's invisibility lasts 100000 ticks, and the repeating task restores it
        // once it wears off.
        PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, 100000, 1);
        g2.addPotionEffect(invis);

        if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
            g2.setInvulnerable(true);
            g2.setAI(false);
            g2.setGravity(false);
            g2.setSilent(true);
            g2.getEquipment().setItemInMainHand(item);
        } else {
            g2.getEquipment().setItemInHand(item);
            // On 1.8 the dead giant's armour stand is removed, and setNoClip mounts the new giant
            // on a fresh one.
            if (g.getVehicle() != null) {
                g.getVehicle().remove();
            }
            setNoClip(g2);
        }
        // Reusing the name keeps the same id for list, remove and teleport, and the counter does
        // not advance.
        g2.setCustomName(name);
        addGiant(g2);
    }

    /**
     * Mounts the giant on a small, invisible marker armour stand without gravity, so it stays at
     * its spawn point. It then sets the server entity's noclip flag. The cast to the v1_8_R3
     * CraftBukkit class only works on that server build, and it is called only on 1.8 paths here.
     */
    public void setNoClip(Giant g) {
        ArmorStand armor = (ArmorStand) g.getWorld().spawnEntity(g.getLocation(), EntityType.ARMOR_STAND);
        armor.setPassenger(g);
        armor.setVisible(false);
        armor.setSmall(true);
        armor.setMarker(true);
        armor.setGravity(false);

        CraftEntity craftEntity = (CraftEntity) g;
        net.minecraft.server.v1_8_R3.Entity nmsEntity = craftEntity.getHandle();
        nmsEntity.noclip = true;
    }
}
