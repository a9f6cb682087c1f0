/*
 * Handles the gulliversthing command for players who have gullivers.admin. The create subcommand
 * spawns an invisible, motionless giant holding a copy of the player's held item, at a fixed
 * offset from the player. The remove subcommand deletes such giants near that same offset. Created
 * giants are tagged with a custom name starting with GULLIVER and are handed to the manager, which
 * puts them into each player's team and respawns them when they die.
 */
package com.gallerex.gullivers;

import com.gallerex.gullivers.utils.Utility;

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

	private Gulliver m;
	
	public GulliverCommand(Gulliver m) {
		this.m = m;
		// The command must be declared in the plugin description, or getCommand returns null and
		// this line throws.
		m.getCommand("gulliversthing").setExecutor(this);
		
	}
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Console senders and senders without the permission get no reply. Returning true also
		// keeps Bukkit from printing the usage text.
		if (!(sender instanceof Player)) {
			// console
			return true;
		}
		if (!sender.hasPermission("gullivers.admin")) {
			return true;
		}
		runSubcommand((Player)sender, args);
		
		return true;
	}
	@SuppressWarnings("deprecation")
	private void runSubcommand(final Player p, String[] args) {
		if (args.length == 0) {
			Utility.sendMsg(p, "&e&lGulliver's Thing");
			Utility.sendMsg(p, "&6> &7/gulliver create");
			Utility.sendMsg(p, "&6> &7/gulliver remove");
			return;
		}
		switch (args[0].toLowerCase()) {
		case "create":
			// The giant holds this copy, and the copy is renamed below, so the player's own item
			// is left unchanged.
			ItemStack item = p.getItemInHand().clone();
			if (item == null) {
				Utility.sendMsg(p, "&6&lGulliver: &cHold something in your hand!");
				return;
			}
			if (item.getType().toString().equals("AIR")) {
				Utility.sendMsg(p, "&6&lGulliver: &cHold something in your hand!");
				return;
			}
			World w = p.getWorld();
			if (w.getDifficulty() == Difficulty.PEACEFUL) {
				Utility.sendMsg(p, "&cThe world's difficulty is &aPEACEFUL&c. Which won't make Gulliver's Thing work.");
				return;
			}
			boolean spin = true;
			// The offset from the player is x+2, y−8.2 and z−3.25, facing yaw 0, so a player at
			// (10, 64, 20) gives about (12, 55.8, 16.75). The remove subcommand repeats this
			// arithmetic, so the player must stand at the same spot to reach the giant.
			Location loc = p.getLocation().clone();
			loc.setPitch(0f);
			loc.setYaw(0f);
			loc.setX(loc.getX() + 2.0);
			loc.setZ(loc.getZ() - 3.25);
			loc.setY(loc.getY() - 8.2);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(loc.getX() + "," + loc.getY() + "," + loc.getZ());
			item.setItemMeta(meta);
			final Giant g = (Giant) w.spawnEntity(loc.clone(), EntityType.GIANT);
			final PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, 100000, 1);
			// Invisibility, plus slowness at amplifier 100 on 1.8, is added one tick after the
			// spawn rather than at once.
			new BukkitRunnable() {
				@Override
				public void run() {
					g.addPotionEffect(invis);
					if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
						PotionEffect slow = new PotionEffect(PotionEffectType.SLOW, 100000, 100);
						g.addPotionEffect(slow);
					}
				}
			}.runTaskLater(m, 1L);
			// From 1.9 on, the giant is frozen and made invulnerable with these setters. On 1.8 it
			// relies instead on the slowness above, a no-clip armor stand to ride, and the
			// manager's damage cancelling.
			if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
				g.getEquipment().setItemInMainHand(item);
				g.setInvulnerable(true);
				g.setAI(false);
				g.setGravity(false);
				g.setSilent(true);
			} else {
				g.getEquipment().setItemInHand(item);
				m.getManager().setNoClip(g); // no clip
			}
			m.getManager().addGiant(g);
			g.setRemoveWhenFarAway(false);
			// The name carries the spin flag, as in "GULLIVER:true". The manager's death handler
			// parses the part after the colon to give the same flag to the respawned giant.
			g.setCustomName("GULLIVER:" + spin);
			Utility.sendMsg(p, "&cCreated a Gulliver Thing!");
			break;
		case "remove":
			loc = p.getLocation().clone();
			loc.setPitch(0f);
			loc.setYaw(0f);
			loc.setX(loc.getX() + 2.0);
			loc.setZ(loc.getZ() - 3.25);
			loc.setY(loc.getY() - 8.2);
			int removed = 0;
			// Looks only within a 1-block box around the computed spot, and only at giants named
			// with the prefix; on 1.9 and later only at AI-less ones, as 1.8 keeps the AI on.
			for (Entity e : loc.getNearbyEntities(1.0, 1.0, 1.0)) {
				if (e.getType() != EntityType.GIANT) {
					continue;
				}
				Giant giant = (Giant) e;
				if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
					if (giant.hasAI()) { // Gulliver giants have their AI turned off.
						continue;
					}
				}
				if (giant.getCustomName() == null) {
					continue;
				}
				if (!giant.getCustomName().startsWith("GULLIVER")) {
					continue;
				}
				giant.remove();
				removed++;
			}
			Utility.sendMsg(p, "&6&lGulliver: &7Removed &f" + removed + " &7things.");
			break;
		}
	}
}
