// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    boolean dispatch(CommandSender sender, String commandLine);
    List<String> tabComplete(CommandSender sender, String cmdLine);
    Command getCommand(String name);
}
