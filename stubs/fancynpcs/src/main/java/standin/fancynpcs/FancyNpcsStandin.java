// Stand-in for FancyNPCs, written for ObriTro's tests and runs.
package standin.fancynpcs;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import de.oliver.fancynpcs.api.Npc;
import de.oliver.fancynpcs.api.NpcData;
import de.oliver.fancynpcs.api.NpcManager;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;

import java.io.File;
import java.util.Arrays;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sets up the FancyNpcsPlugin instance and the console command
 * {@code npc list} / {@code npc interact <player> <npc name>}.
 */
public class FancyNpcsStandin extends JavaPlugin {

    @Override
    public void onEnable() {
        new FancyNpcsPlugin(new NpcManager(new File(getDataFolder(), "npcs.yml")));
        getCommand("npc").setExecutor((sender, command, label, args) -> npc(sender, args));
    }

    private boolean npc(CommandSender sender, String[] args) {
        NpcManager manager = FancyNpcsPlugin.get().getNpcManager();
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            for (Npc npc : manager.getAllNpcs()) {
                NpcData data = npc.getData();
                sender.sendMessage(Component.text(data.getName() + " | display name: " + data.getDisplayName()
                        + " | skin: " + data.getSkin() + " | shown: " + npc.isShown()));
            }
            return true;
        }
        // In FancyNPCs this event fires when a player clicks an NPC. Here a console command fires
        // it, and the NPC name is rebuilt from every word after the player, so names with spaces
        // still match.
        if (args.length >= 3 && args[0].equalsIgnoreCase("interact")) {
            Player player = Bukkit.getPlayerExact(args[1]);
            Npc npc = manager.getNpc(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
            if (player == null || npc == null) {
                sender.sendMessage(Component.text("No such player or NPC"));
                return true;
            }
            Bukkit.getPluginManager().callEvent(new NpcInteractEvent(player, npc));
            return true;
        }
        return false;
    }
}
