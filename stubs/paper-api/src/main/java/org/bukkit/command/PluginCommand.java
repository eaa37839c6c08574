// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name, "", "/" + name, new ArrayList<>());
        this.owningPlugin = owner;
    }

    /** Made by the stand-in server for each command in a plugin.yml. */
    public static PluginCommand of(String name, Plugin owner) {
        return new PluginCommand(name, owner);
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // With no executor set this returns false; Bukkit uses the owning plugin as the executor
        // and checks permission and whether the plugin is enabled.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = completer != null ? completer.onTabComplete(sender, this, alias, args) : null;
        return result != null ? result : Collections.emptyList();
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public Plugin getPlugin() { return owningPlugin; }
}
