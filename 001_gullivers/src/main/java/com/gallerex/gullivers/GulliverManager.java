/*
 * Keeps Gulliver giants hidden and in place. It respawns them when they die and every 10000 ticks
 * re-adds invisibility to any that lost it. On 1.8 it also cancels damage to them and pins them
 * with a no-clip armor stand. From 1.9 on, each online player gets a scoreboard team of their own,
 * and the UUID of every Gulliver giant is added to each team so the team's NEVER collision rule
 * covers them. A Gulliver giant is recognised by a custom name starting with GULLIVER and, outside
 * 1.8, by having its AI turned off.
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
	private PotionEffect invis;
	public GulliverManager(Gulliver m) {
		this.m = m;
		
		// Players already online when the plugin loads get their teams on the next tick. Players
		// who join later get theirs from onJoin.
		if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
			tryRemoveAllTeam();
			new BukkitRunnable() {
				@Override
				public void run() {
					for (Player p : Bukkit.getOnlinePlayers()) {
						assignTeam(p);
					}
				}
			}.runTask(m);
		}
		m.getServer().getPluginManager().registerEvents(this, m);
		
		// Periodically reapply invisibility to Gulliver giants that lost it.
		invis = new PotionEffect(PotionEffectType.INVISIBILITY, 1000000, 1);
		// First run after 20 ticks, then every 10000 ticks. Scanning runs on the main thread, and
		// the effect itself is added a tick later via runTask.
		new BukkitRunnable() {
			@Override
			public void run() {
				for (World w : Bukkit.getWorlds()) {
					if (w.getDifficulty() == Difficulty.PEACEFUL) {
						continue;
					}
					for (Entity e : w.getEntities()) {
						if (e.getType() != EntityType.GIANT) {
							continue;
						}
						final Giant g = (Giant) e;
						if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
							if (g.hasAI()) { // Gulliver giants have their AI turned off.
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
							@Override
							public void run() {
								g.addPotionEffect(invis);
							}
						}.runTask(m);
					}
				}
			}
		}.runTaskTimer(m, 20L, 10000L);
	}
	
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent event) {
		// Only 1.8 needs this, because later versions make the giant invulnerable when it is
		// created. There is no AI check here, because 1.8 giants keep their AI.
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
	 * Runs on the next tick. It sets the team to hide invisible teammates and never collide, then
	 * adds the UUID of each AI-less Gulliver giant in every non-peaceful world. hasAI is called
	 * without a version check; this works because the only caller, assignTeam, returns early on
	 * 1.8.
	 */
	public void assignTeamToGiant(final Team t) {
		new BukkitRunnable() {
			@Override
			public void run() {
				t.setCanSeeFriendlyInvisibles(false);
				t.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER);
				for (World w : Bukkit.getWorlds()) {
					if (w.getDifficulty() == Difficulty.PEACEFUL) {
						continue;
					}
					for (Entity e : w.getEntities()) {
						if (e.getType() != EntityType.GIANT) {
							continue;
						}
						Giant g = (Giant) e;
						if (g.hasAI()) { // Gulliver giants have their AI turned off.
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
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) return;
		Random rand = new Random();
		Integer i = rand.nextInt(100000);
		// Registered on the main scoreboard, which players see and the world uses; a name already
		// taken there, for example "Gull4821" left from an earlier run, is drawn again.
		while (Bukkit.getScoreboardManager().getMainScoreboard().getTeam("Gull"+i.toString()) != null) {
			i = rand.nextInt(100000);
		}
		Team t = Bukkit.getScoreboardManager().getMainScoreboard().registerNewTeam("Gull"+i.toString());
		t.addEntry(p.getName());
		// The map is keyed by the Player object, and onQuit looks the team up the same way before
		// unregistering it.
		teams.put(p, t);
		this.assignTeamToGiant(t);
	}
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		assignTeam(p);
	}
	private HashMap<Player, Team> teams = new HashMap<>();
	public void removeAllTeam() {
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) return;
		for (Team t : teams.values()) {
			t.unregister();
		}
	}
	public void tryRemoveAllTeam() {
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) return;
		for (Team t : teams.values()) {
			t.unregister();
		}
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) return;
		Team t = teams.get(e.getPlayer());
		if (t == null) return;
		teams.remove(e.getPlayer());
		t.unregister();
	}
	/**
	 * Adds one new giant to every player's team. assignTeamToGiant covers the giants that already
	 * exist when a player's team is made.
	 */
	public void addGiant(Giant g) {
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) return;
		String uuid = g.getUniqueId().toString();
		for (Team t : teams.values()) {
			t.addEntry(uuid);
		}
	}
	@EventHandler
	public void onDeath(EntityDeathEvent e) {
		// Respawn a Gulliver giant when it dies
		if (e.getEntityType() != EntityType.GIANT) {
			return;
		}
		Giant g = (Giant) e.getEntity();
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
		
		// The replacement spawns where the old giant died and takes over its spin flag and its
		// held item. The name must have the "GULLIVER:<flag>" form that create writes, and
		// parseBoolean returns false for anything except "true" in any letter case.
		final Giant g2 = (Giant) g.getWorld().spawnEntity(g.getLocation(), EntityType.GIANT);
		
		// clone boolean spin
		String name = g.getCustomName();
		boolean spin = Boolean.parseBoolean(name.split(":")[1]);
		
		// clone item
		ItemStack item = null;
		if (Gulliver.getServerVersion() == Gulliver.MinecraftVersion.V1_8) {
			item = g.getEquipment().getItemInHand();
		} else {
			item = g.getEquipment().getItemInMainHand();
		}
		
		// adjust thingy
		final PotionEffect invis = new PotionEffect(PotionEffectType.INVISIBILITY, 100000, 1);
		// Unlike create, this applies invisibility right away.
		g2.addPotionEffect(invis);
		if (Gulliver.getServerVersion() != Gulliver.MinecraftVersion.V1_8) {
			g2.setInvulnerable(true);
			g2.setAI(false);
			g2.setGravity(false);
			g2.setSilent(true);
			g2.getEquipment().setItemInMainHand(item);
		} else {
			g2.getEquipment().setItemInHand(item);
			// The dead giant's vehicle is the armor stand from setNoClip, so it is removed before
			// the new giant gets a stand of its own.
			if (g.getVehicle() != null) g.getVehicle().remove();
			setNoClip(g2);
		}

		// name it
		g2.setCustomName("GULLIVER:" + spin);
		
		// add the new giant to the players' teams
		addGiant(g2);
	}
	/**
	 * Used only on 1.8. The giant rides a small, invisible marker armor stand that has no gravity.
	 * Its server entity gets the noclip flag through the v1_8_R3 CraftEntity handle, a cast that
	 * only the 1.8 branches reach.
	 */
	public void setNoClip(Giant g) {
		ArmorStand armor = (ArmorStand) g.getWorld().spawnEntity(g.getLocation(), EntityType.ARMOR_STAND);
		armor.setPassenger(g);
		armor.setVisible(false);
		armor.setSmall(true);
		armor.setMarker(true);
		armor.setGravity(false);
		
		CraftEntity ce = (CraftEntity)g;
		net.minecraft.server.v1_8_R3.Entity en = ce.getHandle();
		en.noclip = true;
	}
}
