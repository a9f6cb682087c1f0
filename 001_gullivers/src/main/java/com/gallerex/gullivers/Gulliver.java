/*
 * The plugin's entry point. On enable it detects the server's Minecraft version, then builds the
 * manager and the command handler. On disable it unregisters the players' scoreboard teams. Other
 * classes read the version from a static field to choose between the 1.8 entity calls and the
 * later ones.
 */
package com.gallerex.gullivers;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Gulliver extends JavaPlugin {

	private GulliverManager manager;
	private static MinecraftVersion serverVersion;

	public void onEnable() {
		
		// This must run first, because the manager's constructor reads getServerVersion, which is
		// null until this method sets it.
		checkVersion();
		
		//init classes.
		manager = new GulliverManager(this);
		new GulliverCommand(this);
	}
	public void onDisable() {
		manager.removeAllTeam();
	}
	public void checkVersion() {
		String ver = Bukkit.getVersion();
		// Versions are checked newest first, and the first substring found wins. A version string
		// that matches none of them gets UNKNOWN, and the rest of the code treats UNKNOWN like any
		// version other than 1.8.
		if (ver.contains("1.14")) {
			// 1.14!
			serverVersion = MinecraftVersion.V1_14;
			return;
		}
		if (ver.contains("1.13")) {
			// 1.13!
			serverVersion = MinecraftVersion.V1_13;
			return;
		}
		if (ver.contains("1.12")) {
			// 1.12!
			serverVersion = MinecraftVersion.V1_12;
			return;
		}
		if (ver.contains("1.11")) {
			// 1.11!
			serverVersion = MinecraftVersion.V1_11;
			return;
		}
		if (ver.contains("1.10")) {
			// 1.10!
			serverVersion = MinecraftVersion.V1_10;
			return;
		}
		if (ver.contains("1.9")) {
			// 1.9
			serverVersion = MinecraftVersion.V1_9;
			return;
		}
		if (ver.contains("1.8")) {
			// 1.8
			serverVersion = MinecraftVersion.V1_8;
			return;
		}
		serverVersion = MinecraftVersion.UNKNOWN;
		// Unknown? Unsupported?
	}
	
	/*
	 * Getters
	 */
	public GulliverManager getManager() {
		return manager;
	}
	public static MinecraftVersion getServerVersion() {
		return serverVersion;
	}
	
	public static enum MinecraftVersion {
		UNKNOWN, V1_8, V1_9, V1_10, V1_11, V1_12, V1_13, V1_14;
		
		public static final MinecraftVersion[] VALUES = values();
	}
	
}
