/*
 * Drives the Gulliver plugin end to end: each test builds a Server for a version string with the
 * plugin loaded from target/classes, joins alice, then issues commands, ticks, joins, quits, hits
 * and kills, and checks the first world, the main scoreboard and alice's messages. The helpers all
 * read the server and alice fields, which start replaces, so every test calls start before any
 * helper. A test that calls start twice carries on against the new server.
 */
package com.gallerex.gullivers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.Test;

/** Each job of the part, with the plugin loaded by the stand-in server as its console does. */
class GulliverTest {

	/**
	 * Rebuilt by every start call; the helpers look only at its first world and main scoreboard.
	 */
	private Server server;
	/**
	 * Joined with the flag true, in contrast to bob, who is joined with false and gets no reply in
	 * the permission test.
	 */
	private CraftPlayer alice;

	private void start(String version) throws Exception {
		server = new Server(version, new File("target/classes"));
		// One tick runs before alice joins, so anything the plugin does on that tick happens with
		// no player online.
		server.tick(1);
		alice = server.join("alice", true);
		// Create refuses an empty hand, so the sword is what the tests' giants hold unless a test
		// swaps it.
		alice.getEquipment().setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
	}

	private List<CraftEntity> giants() {
		List<CraftEntity> giants = new ArrayList<>();
		// Only world 0 is scanned, and giants keep that world's entity order.
		for (Entity e : server.getWorlds().get(0).getEntities()) {
			if (e.getType() == EntityType.GIANT) {
				giants.add((CraftEntity) e);
			}
		}
		return giants;
	}

	private CraftEntity create() {
		// Ticking after the dispatch lets anything the command queues run before the giants are
		// listed.
		server.dispatch(alice, "gulliver create");
		server.tick(1);
		// Takes the last giant in the list as the new one; with no giant at all this is get(-1)
		// and throws.
		return giants().get(giants().size() - 1);
	}

	private List<Team> teams() {
		// The teams are copied into a list so the tests can index them; the index order is
		// whatever the scoreboard's collection yields.
		return new ArrayList<>(server.getScoreboardManager().getMainScoreboard().getTeams());
	}

	private String lastMessage() {
		// Throws if alice has no messages yet.
		return alice.getMessages().get(alice.getMessages().size() - 1);
	}

	@Test
	void enableDetectsTheVersionAndGivesOnlinePlayersTeamsOnTheFirstTick() throws Exception {
		start("1.12.2");
		assertEquals(Gulliver.MinecraftVersion.V1_12, Gulliver.getServerVersion());
		// After a reload no team exists until a tick passes, and that tick makes exactly one team,
		// holding alice.
		server.reload();
		assertTrue(teams().isEmpty());
		server.tick(1);
		assertEquals(1, teams().size());
		assertTrue(teams().get(0).getEntries().contains("alice"));
	}

	@Test
	void helpGoesToPlayersWithThePermission() throws Exception {
		start("1.12.2");
		server.dispatch(alice, "gulliver");
		assertEquals(3, alice.getMessages().size());
		// Of the three help lines, the second names the create command; the section-sign codes are
		// Minecraft colour codes.
		assertEquals("\u00a76> \u00a77/gulliver create", alice.getMessages().get(1));
	}

	@Test
	void consoleAndPlayersWithoutThePermissionGetNoReply() throws Exception {
		start("1.12.2");
		CraftPlayer bob = server.join("bob", false);
		bob.getEquipment().setItemInHand(new ItemStack(Material.STONE));
		// Bob lacks the flag and holds stone; his command uses the gulliversthing label.
		server.dispatch(bob, "gulliversthing create");
		final List<String> said = new ArrayList<>();
		// A console sender that has every permission and records anything said to it.
		server.dispatch(new CommandSender() {
			public String getName() {
				return "CONSOLE";
			}
			public boolean hasPermission(String permission) {
				return true;
			}
			public void sendMessage(String message) {
				said.add(message);
			}
		}, "gulliver");
		assertTrue(bob.getMessages().isEmpty());
		assertTrue(said.isEmpty());
		assertTrue(giants().isEmpty());
	}

	@Test
	void createSpawnsAFrozenInvisibleGiantHoldingARenamedCopy() throws Exception {
		start("1.12.2");
		CraftEntity g = create();
		Location l = g.getLocation();
		assertEquals("GULLIVER:true", g.getCustomName());
		// The giant stands at x 2.5, y 91.8, z -2.75 with yaw 0, within 1e-9.
		assertArrayEquals(new double[] {2.5, 91.8, -2.75, 0}, new double[] {l.getX(), l.getY(), l.getZ(), l.getYaw()}, 1e-9);
		assertFalse(g.hasAI());
		assertTrue(g.isInvulnerable() && g.isSilent() && !g.hasGravity());
		assertTrue(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
		// The giant holds a copy renamed to its own coordinates, while alice's sword keeps no
		// display name.
		assertEquals("2.5,91.8,-2.75", g.getEquipment().getItemInMainHand().getItemMeta().getDisplayName());
		assertEquals(Material.DIAMOND_SWORD, g.getEquipment().getItemInMainHand().getType());
		assertNull(alice.getItemInHand().getItemMeta().getDisplayName());
		// The giant's UUID string joins the single team, alice's.
		assertTrue(teams().get(0).getEntries().contains(g.getUniqueId().toString()));
		assertEquals("\u00a7cCreated a Gulliver Thing!", lastMessage());
	}

	@Test
	void createOn18RidesANoclipArmorStandWithSlowness() throws Exception {
		start("1.8.8");
		CraftEntity g = create();
		assertTrue(g.getHandle().noclip);
		assertTrue(g.hasPotionEffect(PotionEffectType.SLOW) && g.hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertEquals(Material.DIAMOND_SWORD, g.getEquipment().getItemInHand().getType());
		boolean ridden = false;
		for (Entity e : server.getWorlds().get(0).getEntities()) {
			// Passes only if some armor stand carries the giant as its passenger.
			ridden |= e.getType() == EntityType.ARMOR_STAND && ((CraftEntity) e).getPassenger() == g;
		}
		assertTrue(ridden);
		// On 1.8 no team is made, not even alice's.
		assertTrue(teams().isEmpty());
	}

	@Test
	void createRefusesAnEmptyHandAndAPeacefulWorld() throws Exception {
		start("1.12.2");
		alice.getEquipment().setItemInHand(null);
		server.dispatch(alice, "gulliver create");
		assertEquals("\u00a76\u00a7lGulliver: \u00a7cHold something in your hand!", lastMessage());
		alice.getEquipment().setItemInHand(new ItemStack(Material.STONE));
		server.getWorlds().get(0).setDifficulty(Difficulty.PEACEFUL);
		server.dispatch(alice, "gulliver create");
		assertTrue(lastMessage().startsWith("\u00a7cThe world's difficulty is \u00a7aPEACEFUL"));
		// Neither refusal leaves a giant behind.
		assertTrue(giants().isEmpty());
	}

	@Test
	void removeTakesOnlyTheGiantsCreatedFromTheSameSpot() throws Exception {
		start("1.12.2");
		create();
		Location here = alice.getLocation();
		// A second giant is made at 20, 100, 20, then alice returns, so remove should match only
		// the first spot.
		alice.teleport(new Location(here.getWorld(), 20, 100, 20));
		CraftEntity far = create();
		alice.teleport(here);
		server.dispatch(alice, "gulliver remove");
		assertEquals("\u00a76\u00a7lGulliver: \u00a77Removed \u00a7f1 \u00a77things.", lastMessage());
		assertEquals(1, giants().size());
		assertSame(far, giants().get(0));
		// The 1.8 server replaces the 1.12 one mid-test; remove there also reports one thing, with
		// its armor stand not counted separately.
		start("1.8.8");
		create();
		server.dispatch(alice, "gulliver remove");
		assertEquals("\u00a76\u00a7lGulliver: \u00a77Removed \u00a7f1 \u00a77things.", lastMessage());
	}

	@Test
	void joinGivesATeamWithThePlayerAndEveryGiant() throws Exception {
		start("1.12.2");
		CraftEntity g = create();
		server.join("bob", false);
		server.tick(1);
		// Index 1 is taken to be bob's team, the one after alice's.
		Team t = teams().get(1);
		assertTrue(server.getScoreboardManager().getMainScoreboard().getTeams().contains(t));
		assertTrue(t.getEntries().contains("bob") && t.getEntries().contains(g.getUniqueId().toString()));
		assertFalse(t.canSeeFriendlyInvisibles());
		assertEquals(Team.OptionStatus.NEVER, t.getOption(Team.Option.COLLISION_RULE));
	}

	@Test
	void quitUnregistersThePlayersTeam() throws Exception {
		start("1.12.2");
		server.quit(alice);
		assertTrue(teams().isEmpty());
	}

	@Test
	void lostInvisibilityComesBackOnTheTimerOutsidePeacefulWorlds() throws Exception {
		start("1.12.2");
		CraftEntity g = create();
		g.clearPotionEffects();
		server.getWorlds().get(0).setDifficulty(Difficulty.PEACEFUL);
		// Twenty peaceful ticks must not restore the cleared invisibility.
		server.tick(20);
		assertFalse(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
		server.getWorlds().get(0).setDifficulty(Difficulty.NORMAL);
		// 10000 ticks is simply long enough for the timer to fire at normal difficulty.
		server.tick(10000);
		assertTrue(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
	}

	@Test
	void hitsOnGulliverGiantsAreCancelledOnlyOn18() throws Exception {
		start("1.8.8");
		// hit returns true when the plugin cancels the hit; a plain giant spawned directly is not
		// cancelled.
		assertTrue(server.hit(alice, create()));
		assertFalse(server.hit(alice, server.getWorlds().get(0).spawnEntity(alice.getLocation(), EntityType.GIANT)));
		start("1.12.2");
		assertFalse(server.hit(alice, create()));
	}

	@Test
	void aGiantThatDiesIsReplacedInPlace() throws Exception {
		start("1.12.2");
		CraftEntity g = create();
		server.kill(g);
		// With the only giant killed, index 0 is its replacement.
		CraftEntity g2 = giants().get(0);
		assertNotSame(g, g2);
		assertEquals("GULLIVER:true", g2.getCustomName());
		assertEquals(g.getLocation().getY(), g2.getLocation().getY());
		// assertSame requires the very same item instance, not an equal copy.
		assertSame(g.getEquipment().getItemInMainHand(), g2.getEquipment().getItemInMainHand());
		assertTrue(!g2.hasAI() && g2.isInvulnerable() && g2.hasPotionEffect(PotionEffectType.INVISIBILITY));
		// The replacement is added to alice's team as well.
		assertTrue(teams().get(0).getEntries().contains(g2.getUniqueId().toString()));
	}

	@Test
	void disableUnregistersEveryTeam() throws Exception {
		start("1.12.2");
		server.disable();
		assertTrue(teams().isEmpty());
	}
}
