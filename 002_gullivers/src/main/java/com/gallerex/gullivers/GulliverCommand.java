/*
 * Runs the admin command that creates, removes, lists and teleports to giants named
 * "GULLIVER:<n>", each holding a copy of an item. Create places a giant at an offset from the
 * player using getGiantLocation and makes it invisible and inert. It hands the giant to the
 * manager and takes its number from the storage counter. Remove, teleport and list find giants by
 * scanning every world's entities for that name pattern. Teleport uses getPlayerLocation, which
 * undoes the create offset. Each step checks whether the server is 1.8: that version uses the
 * manager's armour-stand no-clip, and later versions use entity flags.
 */
package com.gallerex.gullivers;

import com.gallerex.gullivers.utils.Utility;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class GulliverCommand implements CommandExecutor {

    /**
     * Plugin used to schedule tasks and to reach the manager and storage.
     */
    private Gulliver m;

    public GulliverCommand(Gulliver m) {
        this.m = m;
        // Needs "gulliversthing" declared in plugin.yml, otherwise getCommand returns null and
        // construction fails.
        m.getCommand("gulliversthing").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Always returns true, so Bukkit never prints the usage text. Console senders and players
        // without the permission get no reply.
        if (!(sender instanceof Player)) {
            return true;
        }
        if (!sender.hasPermission("gullivers.admin")) {
            return true;
        }
        runSubcommand((Player) sender, args);
        return true;
    }

    private void runSubcommand(Player p, String[] args) {
        if (args.length == 0) {
            Utility.sendMsg(p, "&e&lGulliver's Thing");
            Utility.sendMsg(p, "&6> &7/gulliver create");
            Utility.sendMsg(p, "&6> &7/gulliver remove <id>");
            Utility.sendMsg(p, "&6> &7/gulliver list");
            Utility.sendMsg(p, "&6> &7/gulliver teleport <id>");
            return;
        }
        // Any unknown subcommand matches no case and does nothing.
        switch (args[0].toLowerCase()) {
            case "create":
                ItemStack item = p.getItemInHand().clone();
                if (item == null) {
                    Utility.sendMsg(p, "&6&lGulliver: &cHold something in your hand!");
                    return;
                }
                // An empty hand shows up as an item of type AIR, compared here by name.
                if (item.getType().toString().equals("AIR")) {
                    Utility.sendMsg(p, "&6&lGulliver: &cHold something in your hand!");
                    return;
                }

                World w = p.getWorld();
                // Hostile mobs such as giants do not stay in a world on peaceful difficulty, so
                // creation is refused there.
                if (w.getDifficulty() == Difficulty.PEACEFUL) {
                    Utility.sendMsg(p, "&cThe world's difficulty is &aPEACEFUL&c. Which won't make Gulliver's Thing work.");
                    return;
                }

                Location loc = getGiantLocation(p);

                ItemMeta meta = item.getItemMeta();
                // Only the clone is renamed, and the name holds the spawn coordinates, such as
                // "10.5,56.0,-3.2". The player's own item keeps its name.
                meta.setDisplayName(loc.getX() + "," + loc.getY() + "," + loc.getZ());
                item.setItemMeta(meta);

                final Giant g = (Giant) w.spawnEntity(loc.clone(), EntityType.GIANT);

                // 100000 ticks is about 83 minutes. After it runs out, the manager's repeating
                // task applies invisibility again.
                final PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, 100000, 1);

                // Effects are added one tick after spawning. On 1.8, slowness at amplifier 100
                // keeps the giant in place instead of the AI and gravity flags used on later
                // versions.
                new BukkitRunnable() {
                    public void run() {
                        g.addPotionEffect(invis);

                        if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
                            final PotionEffect slow = new PotionEffect(PotionEffectType.SLOW, 100000, 100);
                            g.addPotionEffect(slow);
                        }

                    }
                }.runTaskLater(m, 1);

                // Later versions make the giant inert with entity flags. On 1.8, setNoClip mounts
                // it on an armour stand instead.
                if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {

                    g.getEquipment().setItemInMainHand(item);
                    g.setInvulnerable(true);
                    g.setAI(false);
                    g.setGravity(false);
                    g.setSilent(true);
                } else {
                    g.getEquipment().setItemInHand(item);
                    m.getManager().setNoClip(g);
                }
                // Adds the giant's UUID to every player's team, which has collision set to NEVER
                // and hides friendly invisibles.
                m.getManager().addGiant(g);
                // Stops the giant despawning when no player is near.
                g.setRemoveWhenFarAway(false);

                // Ids keep rising from the counter that storage rebuilds at startup. For example,
                // if giants 1, 2 and 5 exist, the counter is 5 and this giant becomes
                // "GULLIVER:6". Remove, list, teleport and the startup scan all read this name.
                int index = m.getStorage().getGiantIndex() + 1;
                m.getStorage().setGiantIndex(index);
                g.setCustomName("GULLIVER:" + index);
                Utility.sendMsg(p, "&cCreated a Gulliver Thing!");

                break;
            case "remove":
                if (args.length < 2) {
                    Utility.sendMsg(p, "&6> &7/gulliver remove <id>");
                    return;
                }
                int id = 0;
                try {
                    id = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    Utility.sendMsg(p, "&7Use a valid id.");
                    return;
                }
                String targetName = "GULLIVER:" + id;
                // Visits the loaded entities of every world and stops at the first giant whose
                // name matches exactly, so only one giant is removed.
                for (World world : Bukkit.getWorlds()) {
                    for (Entity e : world.getEntities()) {
                        if (e.getType() != EntityType.GIANT) {
                            continue;
                        }
                        String name = e.getCustomName();
                        if (name == null) {
                            continue;
                        }
                        if (name.equals(targetName)) {
                            e.remove();
                            Utility.sendMsg(p, "&aSuccessfully removed gulliver object id: &f" + id);
                            return;
                        }
                    }
                }
                Utility.sendMsg(p, "&cNo Gulliver Object found! &7Use /gulliver list to see list of available ids.");
                break;
            // "tp" is an alias for teleport.
            case "tp":
            case "teleport":
                if (args.length < 2) {
                    Utility.sendMsg(p, "&c/gulliver teleport <id>");
                    return;
                }
                // Searches on the main thread a tick later, then schedules the teleport itself
                // there with runTask.
                new BukkitRunnable() {
                    public void run() {
                        Giant g = null;
                        int giant_id = 0;
                        try {
                            // The id is parsed inside the task, so a bad id is reported one tick
                            // later.
                            giant_id = Integer.parseInt(args[1]);
                        } catch (NumberFormatException e) {
                            Utility.sendMsg(p, "&cInvalid id format. (INT)");
                            return;
                        }
                        for (World w : Bukkit.getWorlds()) {
                            for (Entity e : w.getEntities()) {
                                if (e.getType() != EntityType.GIANT) {
                                    continue;
                                }
                                String name = e.getCustomName();
                                if (name == null) {
                                    continue;
                                }
                                // A name such as "GULLIVER:12" is split at ':' and gives 12. The
                                // break leaves only the inner loop, so later worlds are still
                                // scanned and a match there replaces g.
                                if (name.startsWith("GULLIVER")) {
                                    String[] nm = name.split(":");
                                    int id = Integer.parseInt(nm[1]);
                                    if (id != giant_id) {
                                        continue;
                                    }
                                    g = (Giant) e;
                                    break;
                                }
                            }
                        }
                        if (g == null) {
                            Utility.sendMsg(p, "&cObject not found! &7Use /gulliver list to see list of available ids.");
                            return;
                        }
                        // Undoes the create offset, so the player lands where they stood when the
                        // giant was made.
                        Location loc = getPlayerLocation(g);
                        new BukkitRunnable() {
                            public void run() {
                                p.teleport(loc);
                            }
                        }.runTask(m);
                        // Sent at once, while the teleport itself runs in the task scheduled just
                        // before.
                        Utility.sendMsg(p, "&aTeleported to Gulliver Object ID#&f" + giant_id);
                    }
                }.runTaskLater(m, 1);

                break;
            case "list":
                // Ids appear in scan order, not sorted, and each is followed by a separator. For
                // example, giants 3 and 1 give "&6Gulliver IDS: &f3&6, &f1&6, &f". With no giants,
                // only the heading is sent.
                new BukkitRunnable() {
                    public void run() {
                        ArrayList < Integer > ids = new ArrayList < > ();
                        for (World world : Bukkit.getWorlds()) {
                            for (Entity e : world.getEntities()) {
                                if (e.getType() != EntityType.GIANT) {
                                    continue;
                                }
                                String name = e.getCustomName();

                                if (name == null) {
                                    continue;
                                }
                                if (name.startsWith("GULLIVER")) {
                                    String[] nm = name.split(":");
                                    ids.add(Integer.parseInt(nm[1]));
                                }
                            }
                        }
                        String message = "&6Gulliver IDS: &f";
                        for (int x: ids) {
                            message += x + "&6, &f";
                        }
                        Utility.sendMsg(p, message);
                    }
                }.runTaskLater(m, 1);
                break;
        }
    }

    /**
     * Reverses getGiantLocation while the giant keeps the yaw it spawned with. Yaw 0 gives 320
     * degrees, cos 0.766 and sin -0.643: the giant sits 2.20 further in x and 1.84 lower in z than
     * the player, and these are subtracted back.
     */
    public Location getPlayerLocation(Giant g) {
        Location loc = g.getLocation().clone();
        double angle = loc.getYaw(); // direction
        angle += 320; // angle offset
        double radian = Math.toRadians(angle); // convert our angle to radian

        loc.setX(loc.getX() - 2.87 * Math.cos(radian)); // set x
        loc.setZ(loc.getZ() - 2.87 * Math.sin(radian)); // set z
        // Raising by 8.25 undoes the drop applied in getGiantLocation.
        loc.setY(loc.getY() + 8.25); // set y
        return loc;
    }

    /**
     * Moves 2.87 blocks along the player's yaw plus 320 degrees, and 8.25 down. For example, yaw
     * 90 gives 410, which is 50 degrees, so x rises by 1.84 and z by 2.20. The clone keeps the
     * player's yaw, which the giant spawns with and which getPlayerLocation relies on.
     */
    public Location getGiantLocation(Player p) {

        Location loc = p.getLocation().clone();
        double angle = loc.getYaw(); // direction
        angle += 320; // angle offset
        double radian = Math.toRadians(angle); // convert our angle to radian

        loc.setX(loc.getX() + 2.87 * Math.cos(radian)); // set x
        loc.setZ(loc.getZ() + 2.87 * Math.sin(radian)); // set z
        loc.setY(loc.getY() - 8.25); // set y
        return loc;
    }

    /**
     * Returns amount points spaced evenly on a horizontal circle at the center's height, starting
     * on the +x side. For example, radius 2 and amount 4 give points near x+2, z+2, x-2 and z-2 in
     * turn. An amount of zero or less gives an empty list.
     */
    public ArrayList < Location > getCircle(Location center, double radius, int amount) {
        World world = center.getWorld();
        double increment = (2 * Math.PI) / amount;
        ArrayList < Location > locations = new ArrayList < > ();
        for (int i = 0; i < amount; i++) {
            double angle = i * increment;
            double x = center.getX() + (radius * Math.cos(angle));
            double z = center.getZ() + (radius * Math.sin(angle));
            locations.add(new Location(world, x, center.getY(), z));
        }
        return locations;
    }
}
