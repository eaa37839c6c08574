// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);
    boolean hasPermission(String name);
    String getName();
    Server getServer();
}
