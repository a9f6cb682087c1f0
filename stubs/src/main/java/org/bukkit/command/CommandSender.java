// Stand-in for the Bukkit API, not the real thing: only what the Gulliver plugins call.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
