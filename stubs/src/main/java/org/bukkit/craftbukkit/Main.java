// Stand-in for a Minecraft server's console, not the real thing: reads one verb a line from
// standard input and acts on the stand-in Server. Usage: java -jar stubs.jar VERSION PLUGIN
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;

public class Main {

    private static final CommandSender CONSOLE = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message);
        }
    };

    /**
     * Takes exactly a version and a plugin path and exits with status 2 otherwise, whereas
     * CraftBukkit's Main parses command-line options and starts a real Minecraft server.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: java -jar stubs.jar VERSION PLUGIN_JAR_OR_CLASSES_FOLDER");
            System.exit(2);
        }
        Server server = new Server(args[0], new File(args[1]));
        System.out.println("Server " + server.getVersion() + " started with " + args[1]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (run(server, line.trim(), w)) {
                    return;
                }
            } catch (RuntimeException e) {
                System.out.println("Cannot do that: " + e);
            }
        }
        server.disable();
    }

    /** Runs one verb; returns true on stop. */
    private static boolean run(Server server, String line, String[] w) throws Exception {
        switch (w[0]) {
            case "":
                break;
            case "join":
                server.join(w[1], w.length > 2 && w[2].equals("op"));
                break;
            case "quit":
                server.quit(player(server, w[1]));
                break;
            case "hold":
                player(server, w[1]).getEquipment().setItemInHand(new ItemStack(Material.valueOf(w[2].toUpperCase())));
                break;
            case "move":
                CraftPlayer p = player(server, w[1]);
                p.teleport(new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4]), w.length > 5 ? Float.parseFloat(w[5]) : 0f, 0f));
                break;
            case "as":
                server.dispatch(player(server, w[1]), line.substring(line.indexOf('/') + 1));
                break;
            case "difficulty":
                server.getWorlds().get(0).setDifficulty(Difficulty.valueOf(w[1].toUpperCase()));
                break;
            case "tick":
                server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                break;
            case "entities":
                for (Entity e : server.getWorlds().get(0).getEntities()) {
                    System.out.println(e);
                }
                break;
            case "teams":
                for (Team t : server.getScoreboardManager().getMainScoreboard().getTeams()) {
                    System.out.println(t);
                }
                break;
            case "hit":
                System.out.println(server.hit(player(server, w[1]), entity(server, w[2])) ? "cancelled" : "not cancelled");
                break;
            case "kill":
                server.kill(entity(server, w[1]));
                break;
            case "clear":
                entity(server, w[1]).clearPotionEffects();
                break;
            case "reload":
                server.reload();
                break;
            case "stop":
                server.disable();
                return true;
            default:
                if (line.startsWith("/")) {
                    server.dispatch(CONSOLE, line.substring(1));
                } else {
                    System.out.println("Unknown verb. Verbs: join quit hold move as /LABEL difficulty tick entities teams hit kill clear reload stop");
                }
        }
        return false;
    }

    private static CraftPlayer player(Server server, String name) {
        CraftPlayer p = server.getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private static CraftEntity entity(Server server, String id) {
        CraftEntity e = server.getEntity(Integer.parseInt(id));
        if (e == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return e;
    }
}
