/*
 * Drives the Gulliver plugin through a Server built for each test from target/classes. start
 * enables the plugin on a chosen Minecraft version, runs five ticks and joins alice as an operator
 * holding a diamond sword. The tests then type commands, advance ticks, and raise join, quit, hit,
 * death, reload and disable events. Giants carry numbered names GULLIVER:n, and the remove, list
 * and teleport commands address them by that number. Helpers read the giants from the one world
 * and the teams from the main scoreboard, and reply pairs a command with the chat line it
 * produced.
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
     * Replaced by each start call, so one test may switch Minecraft versions partway through.
     */
    private Server server;
    private CraftPlayer alice;

    /**
     * Building the Server sets Bukkit's static server and enables the plugin. Five ticks let any
     * start-up tasks run before alice joins at 0.5, 100, 0.5 with yaw 0.
     */
    private void start(String version) throws Exception {
        server = new Server(version, new File("target/classes"));
        server.tick(5);
        alice = server.join("alice", true);
        alice.getEquipment().setItemInHand(new ItemStack(Material.DIAMOND_SWORD));
    }

    /**
     * Giants come back in spawn order, since World.add appends. World.getEntities hands out a
     * copy, so later spawns or removals do not show up here.
     */
    private List<CraftEntity> giants() {
        List<CraftEntity> giants = new ArrayList<>();
        for (Entity e : server.getWorlds().get(0).getEntities()) {
            if (e.getType() == EntityType.GIANT) {
                giants.add((CraftEntity) e);
            }
        }
        return giants;
    }

    /**
     * The tick lets any task the command scheduled run. The newest giant is last in the world
     * list.
     */
    private CraftEntity create() {
        server.dispatch(alice, "gulliver create");
        server.tick(1);
        return giants().get(giants().size() - 1);
    }

    /**
     * Only the main scoreboard is read. The copy does not follow later team changes.
     */
    private List<Team> teams() {
        return new ArrayList<>(server.getScoreboardManager().getMainScoreboard().getTeams());
    }

    /** Types the command, lets its tasks run and returns the last message alice got. */
    private String reply(String command) {
        // Server.schedule makes every task due at least one tick later. So two ticks let a task
        // the command schedules, and one that task schedules with delay 1, run before the last
        // line is read.
        server.dispatch(alice, command);
        server.tick(2);
        return alice.getMessages().get(alice.getMessages().size() - 1);
    }

    @Test
    void enableDetectsTheVersionAndGivesOnlinePlayersTeams() throws Exception {
        start("1.12.2");
        assertEquals(Gulliver.MinecraftVersion.V1_12, Gulliver.getServerVersion());
        // No teams right after the reload, but after five ticks alice has one. So teams for
        // players already online come from a scheduled task, not from onEnable itself.
        server.reload();
        assertTrue(teams().isEmpty());
        server.tick(5);
        assertTrue(teams().get(0).getEntries().contains("alice"));
    }

    @Test
    void helpListsEveryCommand() throws Exception {
        start("1.12.2");
        server.dispatch(alice, "gulliver");
        // Five help lines are expected, the last being the teleport entry with its id argument.
        assertEquals(5, alice.getMessages().size());
        assertEquals("\u00a76> \u00a77/gulliver teleport <id>", alice.getMessages().get(4));
    }

    @Test
    void consoleAndPlayersWithoutThePermissionGetNoReply() throws Exception {
        start("1.12.2");
        CraftPlayer bob = server.join("bob", false);
        // Server.dispatch answers an unmatched first word with "Unknown command.". So bob's empty
        // messages also show that gulliversthing matched a plugin command's name or alias.
        server.dispatch(bob, "gulliversthing list");
        final List<String> said = new ArrayList<>();
        // This sender grants every permission, and the two ticks give scheduled replies time to
        // arrive, yet nothing is expected back.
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
        server.tick(2);
        assertTrue(bob.getMessages().isEmpty() && said.isEmpty());
    }

    @Test
    void createPutsANumberedGiantBelowAndOutAlongTheYaw() throws Exception {
        start("1.12.2");
        // Numbers start at 1 and go up by one per create.
        assertEquals("GULLIVER:1", create().getCustomName());
        CraftEntity g = create();
        Location l = g.getLocation();
        assertEquals("GULLIVER:2", g.getCustomName());
        // Worked numbers for yaw 0: cos 320° is about 0.766 and sin is about -0.643. So x ≈ 0.5 +
        // 2.20 = 2.70 and z ≈ 0.5 − 1.84 = -1.34, and y is 100 − 8.25 = 91.75.
        double a = Math.toRadians(320);
        assertArrayEquals(new double[] {0.5 + 2.87 * Math.cos(a), 91.75, 0.5 + 2.87 * Math.sin(a)},
                new double[] {l.getX(), l.getY(), l.getZ()}, 1e-9);
        assertTrue(!g.hasAI() && g.isInvulnerable() && g.isSilent() && !g.hasGravity());
        assertTrue(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertEquals(Material.DIAMOND_SWORD, g.getEquipment().getItemInMainHand().getType());
        // alice's own sword is expected to keep no display name.
        assertNull(alice.getItemInHand().getItemMeta().getDisplayName());
        assertTrue(teams().get(0).getEntries().contains(g.getUniqueId().toString()));
    }

    @Test
    void createOn18RidesANoclipArmorStandWithSlowness() throws Exception {
        start("1.8.8");
        CraftEntity g = create();
        // On 1.8 the giant gets noclip on its underlying server entity, plus slowness.
        assertTrue(g.getHandle().noclip && g.hasPotionEffect(PotionEffectType.SLOW));
        assertEquals(Material.DIAMOND_SWORD, g.getEquipment().getItemInHand().getType());
        boolean ridden = false;
        for (Entity e : server.getWorlds().get(0).getEntities()) {
            ridden |= e.getType() == EntityType.ARMOR_STAND && ((CraftEntity) e).getPassenger() == g;
        }
        assertTrue(ridden);
        assertTrue(teams().isEmpty());
    }

    @Test
    void createRefusesAnEmptyHandAndAPeacefulWorld() throws Exception {
        start("1.12.2");
        alice.getEquipment().setItemInHand(null);
        // A null item leaves the hand empty, and this refusal comes before the difficulty check.
        assertEquals("\u00a76\u00a7lGulliver: \u00a7cHold something in your hand!", reply("gulliver create"));
        alice.getEquipment().setItemInHand(new ItemStack(Material.STONE));
        server.getWorlds().get(0).setDifficulty(Difficulty.PEACEFUL);
        assertTrue(reply("gulliver create").startsWith("\u00a7cThe world's difficulty is \u00a7aPEACEFUL"));
        assertTrue(giants().isEmpty());
    }

    @Test
    void removeTakesTheGiantWithThatId() throws Exception {
        start("1.12.2");
        create();
        CraftEntity second = create();
        // Removing id 1 must leave the second giant as the very same object.
        assertEquals("\u00a7aSuccessfully removed gulliver object id: \u00a7f1", reply("gulliver remove 1"));
        assertEquals(1, giants().size());
        assertSame(second, giants().get(0));
    }

    @Test
    void removeAndTeleportRefuseAMissingABadAndAnUnknownId() throws Exception {
        start("1.12.2");
        create();
        // A missing id, a word that is not a number, and the unknown id 7 each get their own
        // reply. tp is expected to act as teleport, and none of these may touch the one giant.
        assertEquals("\u00a76> \u00a77/gulliver remove <id>", reply("gulliver remove"));
        assertEquals("\u00a77Use a valid id.", reply("gulliver remove one"));
        assertTrue(reply("gulliver remove 7").startsWith("\u00a7cNo Gulliver Object found!"));
        assertEquals("\u00a7c/gulliver teleport <id>", reply("gulliver teleport"));
        assertEquals("\u00a7cInvalid id format. (INT)", reply("gulliver tp one"));
        assertTrue(reply("gulliver tp 7").startsWith("\u00a7cObject not found!"));
        assertEquals(1, giants().size());
    }

    @Test
    void listPrintsEveryId() throws Exception {
        start("1.12.2");
        create();
        create();
        // Ids are expected in creation order, each followed by the separator.
        assertEquals("\u00a76Gulliver IDS: \u00a7f1\u00a76, \u00a7f2\u00a76, \u00a7f", reply("gulliver list"));
    }

    @Test
    void teleportReturnsThePlayerToWhereTheGiantWasCreatedFrom() throws Exception {
        start("1.12.2");
        // The giant is created from 10, 64, -4 with yaw 75. After alice moves to the origin, tp 1
        // must bring her back to that spot, and only the position is checked.
        alice.teleport(new Location(alice.getWorld(), 10, 64, -4, 75f, 0f));
        create();
        alice.teleport(new Location(alice.getWorld(), 0, 0, 0));
        assertEquals("\u00a7aTeleported to Gulliver Object ID#\u00a7f1", reply("gulliver tp 1"));
        Location l = alice.getLocation();
        assertArrayEquals(new double[] {10, 64, -4}, new double[] {l.getX(), l.getY(), l.getZ()}, 1e-9);
    }

    @Test
    void aGiantThatDiesIsReplacedWithItsId() throws Exception {
        start("1.12.2");
        CraftEntity g = create();
        // kill fires the death event and then removes the giant. So index 0 is the replacement,
        // which keeps id 1 and the same item object, and list still shows a single id.
        server.kill(g);
        CraftEntity g2 = giants().get(0);
        assertNotSame(g, g2);
        assertEquals("GULLIVER:1", g2.getCustomName());
        assertSame(g.getEquipment().getItemInMainHand(), g2.getEquipment().getItemInMainHand());
        assertTrue(!g2.hasAI() && g2.isInvulnerable() && g2.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertTrue(teams().get(0).getEntries().contains(g2.getUniqueId().toString()));
        assertEquals("\u00a76Gulliver IDS: \u00a7f1\u00a76, \u00a7f", reply("gulliver list"));
    }

    @Test
    void idsContinueAfterAReload() throws Exception {
        start("1.12.2");
        // Ids 1 and 2 exist before the reload, and the next giant must get 3. So the counter
        // outlives a disable and reload.
        create();
        create();
        server.reload();
        server.tick(5);
        assertEquals("GULLIVER:3", create().getCustomName());
    }

    @Test
    void joinGivesATeamWithThePlayerAndEveryGiant() throws Exception {
        start("1.12.2");
        CraftEntity g = create();
        // After bob joins and a tick runs, the second team must hold bob and the giant's UUID
        // string, hide invisible teammates, and turn collisions off.
        server.join("bob", false);
        server.tick(1);
        Team t = teams().get(1);
        assertTrue(t.getEntries().contains("bob") && t.getEntries().contains(g.getUniqueId().toString()));
        assertFalse(t.canSeeFriendlyInvisibles());
        assertEquals(Team.OptionStatus.NEVER, t.getOption(Team.Option.COLLISION_RULE));
    }

    @Test
    void quitUnregistersThePlayersTeam() throws Exception {
        start("1.12.2");
        // No tick follows, so alice's team must be gone during the quit event itself.
        server.quit(alice);
        assertTrue(teams().isEmpty());
    }

    @Test
    void lostInvisibilityComesBackOnTheTimerOutsidePeacefulWorlds() throws Exception {
        start("1.12.2");
        CraftEntity g = create();
        // Effects are cleared by hand. Twenty peaceful ticks must not bring invisibility back,
        // while ten thousand on NORMAL must.
        g.clearPotionEffects();
        server.getWorlds().get(0).setDifficulty(Difficulty.PEACEFUL);
        server.tick(20);
        assertFalse(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
        server.getWorlds().get(0).setDifficulty(Difficulty.NORMAL);
        server.tick(10000);
        assertTrue(g.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }

    @Test
    void hitsOnGulliverGiantsAreCancelledOnlyOn18() throws Exception {
        // hit reports whether a listener cancelled the event. On 1.8.8 only the Gulliver giant is
        // shielded, not a plain spawned one.
        start("1.8.8");
        assertTrue(server.hit(alice, create()));
        assertFalse(server.hit(alice, server.getWorlds().get(0).spawnEntity(alice.getLocation(), EntityType.GIANT)));
        // A fresh Server, with its own world, entities and listeners, serves the 1.12.2 check.
        start("1.12.2");
        assertFalse(server.hit(alice, create()));
    }

    @Test
    void disableUnregistersEveryTeam() throws Exception {
        start("1.12.2");
        // disable runs onDisable and then drops the plugin's listeners and tasks. The main
        // scoreboard must end up with no teams.
        server.disable();
        assertTrue(teams().isEmpty());
    }

    @Test
    void getCircleSpreadsThePointsEvenly() throws Exception {
        start("1.12.2");
        // Centre 1, 5, 1, radius 2 and 4 points, a quarter turn apart.
        List<Location> points = new GulliverCommand((Gulliver) server.getPlugin())
                .getCircle(new Location(alice.getWorld(), 1, 5, 1), 2, 4);
        assertEquals(4, points.size());
        // Points at 0°, 90°, 180° and 270° give x = 1 + 2cos and z = 1 + 2sin, so 0° gives (3, 1)
        // and 90° gives (1, 3). y stays at the centre's 5.
        double[][] want = {{3, 1}, {1, 3}, {-1, 1}, {1, -1}};
        for (int i = 0; i < 4; i++) {
            Location p = points.get(i);
            assertArrayEquals(new double[] {want[i][0], 5, want[i][1]}, new double[] {p.getX(), p.getY(), p.getZ()}, 1e-9);
        }
    }
}
