// Stand-in for a Minecraft server, not the real thing: one world, its players, a tick counter with
// a scheduler, events, commands and scoreboards, and one plugin (a jar or a classes folder).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface. This is a class whose constructor sets Bukkit's static server,
 * then loads one plugin from a jar or classes folder and enables it.
 */
public class Server {

    private static class Task {
        JavaPlugin plugin;
        Runnable runnable;
        long due, period;
    }

    private final String version;
    private final File pluginFile;
    private final World world = new World("world");
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    /** Starts the server on this Minecraft version and loads and enables the plugin. */
    public Server(String version, File pluginFile) throws Exception {
        this.version = version;
        this.pluginFile = pluginFile;
        Bukkit.setServer(this);
        load();
    }

    private void load() throws Exception {
        URLClassLoader loader = new URLClassLoader(new java.net.URL[] {pluginFile.toURI().toURL()},
                getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        return "StandIn (MC: " + version + ")";
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    public List<CraftPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * This is an exact, case-sensitive lookup. Bukkit's getPlayer(String) also falls back to the
     * online player whose name best matches the given prefix, ignoring case.
     */
    public CraftPlayer getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public CraftEntity getEntity(int id) {
        for (Entity e : world.getEntities()) {
            if (((CraftEntity) e).getEntityId() == id) {
                return (CraftEntity) e;
            }
        }
        return null;
    }

    public void schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.plugin = plugin;
        task.runnable = runnable;
        task.due = currentTick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    /** Runs n ticks; each runs the tasks that are due, in the order they were scheduled. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due != currentTick || !tasks.contains(task)) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public CraftPlayer join(String name, boolean op) {
        CraftPlayer player = world.add(new CraftPlayer(name, op, new Location(world, 0.5, 100, 0.5)));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        player.remove();
    }

    /** What a sender types, without the slash: the plugin command named or aliased by its first word runs. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        for (PluginCommand command : plugin.getCommands().values()) {
            if (command.getName().equalsIgnoreCase(words[0]) || command.getAliases().contains(words[0].toLowerCase())) {
                try {
                    // The boolean from execute is dropped, and no permission is tested first.
                    // Bukkit's PluginCommand tests the command's permission before calling the
                    // executor, and sends the usage text when the executor returns false.
                    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    /** The attacker strikes the entity; returns whether a handler cancelled the hit. */
    public boolean hit(Player attacker, Entity entity) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, entity);
        pluginManager.callEvent(event);
        return event.isCancelled();
    }

    public void kill(Entity entity) {
        pluginManager.callEvent(new EntityDeathEvent(entity));
        entity.remove();
    }

    /** Disables the plugin: onDisable, then its listeners and tasks are dropped. */
    public void disable() {
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        pluginManager.unregisterAll(plugin);
        tasks.removeIf(t -> t.plugin == plugin);
    }

    public void reload() throws Exception {
        disable();
        load();
    }
}
