// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
