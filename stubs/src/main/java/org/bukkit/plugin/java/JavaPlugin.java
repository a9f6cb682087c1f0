// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.plugin.java;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {

    private Server server;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    /** Called by the loader before onEnable, with the plugin.yml that came with the plugin. */
    @SuppressWarnings("unchecked")
    public void init(Server server, Map<String, Object> description) {
        this.server = server;
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> c : declared.entrySet()) {
            Object aliases = c.getValue() == null ? null : c.getValue().get("aliases");
            commands.put(c.getKey(), new PluginCommand(c.getKey(), aliases == null ? Collections.<String>emptyList()
                    : aliases instanceof List ? (List<String>) aliases : Collections.singletonList((String) aliases)));
        }
    }
}
