// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/** Commands by name, alias and prefix:name. */
class Commands implements CommandMap {
    final Map<String, Command> known = new TreeMap<>();
    final StandinServer server;

    Commands(StandinServer server) {
        this.server = server;
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        List<String> labels = new ArrayList<>(command.getAliases());
        labels.add(0, command.getName());
        for (String label : labels) {
            label = label.toLowerCase(Locale.ROOT);
            known.putIfAbsent(label, command);
            known.putIfAbsent(prefix + ":" + label, command);
        }
        // Always true here, even when a label was already taken; Bukkit's map returns false then
        // and relabels the command with the prefix.
        return true;
    }

    @Override
    public Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            if (!command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
                sender.sendMessage(command.getUsage());
            }
        } catch (Throwable t) {
            // Logged here; Bukkit's map rethrows it wrapped in a CommandException.
            server.getLogger().log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
        }
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] parts = cmdLine.split(" ", -1);
        if (parts.length == 1) {
            List<String> names = new ArrayList<>();
            for (String name : known.keySet()) if (name.startsWith(parts[0].toLowerCase(Locale.ROOT))) names.add(name);
            return names;
        }
        Command command = getCommand(parts[0]);
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
