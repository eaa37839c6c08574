package com.obritro.commands;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * A command registered straight into the server's CommandMap, without a plugin.yml entry. It hands
 * execution and tab completion to the given executor and completer.
 */
public class DynamicCommand extends Command {
    private final CommandExecutor executor;
    private final TabCompleter completer;

    public DynamicCommand(String name, String description, String usage, List<String> aliases,
                          CommandExecutor executor, TabCompleter completer) {
        super(name, description, usage, aliases);
        this.executor = executor;
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer.onTabComplete(sender, this, alias, args);
        return completions != null ? completions : Collections.emptyList();
    }
}
