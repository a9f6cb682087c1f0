/*
 * Plugin entry point that detects the server's Minecraft version, then builds the storage counter,
 * the giant manager and the command handler. The version goes in a static field that other classes
 * read through getServerVersion to choose between 1.8 handling and later API calls.
 */
package com.gallerex.gullivers;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Gulliver extends JavaPlugin {

    private GulliverManager manager;
    private GulliverStorage storage;
    /**
     * Static, so other classes read it without a plugin reference. checkVersion sets it, and the
     * manager's constructor already reads it.
     */
    private static MinecraftVersion serverVersion;

    public enum MinecraftVersion {
        UNKNOWN, V1_8, V1_9, V1_10, V1_11, V1_12, V1_13, V1_14;
        public static final MinecraftVersion[] VALUES = values();
    }

    @Override
    public void onEnable() {
        // Must run before the manager is built, because its constructor branches on the version.
        checkVersion();

        storage = new GulliverStorage(this);
        manager = new GulliverManager(this);

        new GulliverCommand(this);
    }

    @Override
    public void onDisable() {
        // Unregisters the per-player scoreboard teams made by the manager.
        manager.removeAllTeam();
    }

    /**
     * The first substring that matches wins; a string matching none gives UNKNOWN. For example, a
     * version string containing "(MC: 1.12.2)" fails the 1.14 and 1.13 checks and becomes V1_12.
     */
    public void checkVersion() {
        String ver = Bukkit.getVersion();
        if (ver.contains("1.14")) {
            serverVersion = MinecraftVersion.V1_14;
            return;
        }
        if (ver.contains("1.13")) {
            serverVersion = MinecraftVersion.V1_13;
            return;
        }
        if (ver.contains("1.12")) {
            serverVersion = MinecraftVersion.V1_12;
            return;
        }
        if (ver.contains("1.11")) {
            serverVersion = MinecraftVersion.V1_11;
            return;
        }
        if (ver.contains("1.10")) {
            serverVersion = MinecraftVersion.V1_10;
            return;
        }
        if (ver.contains("1.9")) {
            serverVersion = MinecraftVersion.V1_9;
            return;
        }
        if (ver.contains("1.8")) {
            serverVersion = MinecraftVersion.V1_8;
            return;
        }
        serverVersion = MinecraftVersion.UNKNOWN;
    }

    public GulliverManager getManager() {
        return manager;
    }

    public GulliverStorage getStorage() {
        return storage;
    }

    public static MinecraftVersion getServerVersion() {
        return serverVersion;
    }
}
