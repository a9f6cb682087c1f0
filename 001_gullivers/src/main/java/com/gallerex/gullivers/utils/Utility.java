package com.gallerex.gullivers.utils;

import org.bukkit.entity.Player;

public class Utility {

	/**
	 * Sends the message to the player, with its &-colour codes turned into colour codes.
	 */
	public static void sendMsg(Player p, String msg) {
		p.sendMessage(msg.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1"));
	}
}
