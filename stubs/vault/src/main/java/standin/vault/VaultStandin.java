// Stand-in for Vault, written for ObriTro's tests and runs.
package standin.vault;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers an in-memory economy and the console command
 * {@code eco give|take|set <player> <amount>} / {@code eco <player>}.
 */
public class VaultStandin extends JavaPlugin {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        // Vault itself has no economy of its own to register and only passes on one from another
        // plugin, whereas this stub registers its own.
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        // Vault has no eco command; this one lets console lines read and change balances.
        getCommand("eco").setExecutor((sender, command, label, args) -> eco(sender, args));
    }

    private boolean eco(CommandSender sender, String[] args) {
        if (args.length == 1) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(args[0]);
            sender.sendMessage(Component.text(args[0] + " has " + format(economy.getBalance(player))));
            return true;
        }
        if (args.length != 3) {
            return false;
        }
        OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
        double amount = Double.parseDouble(args[2]);
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give" -> economy.depositPlayer(player, amount);
            case "set" -> economy.setBalance(player, amount);
            case "take" -> {
                EconomyResponse response = economy.withdrawPlayer(player, amount);
                if (!response.transactionSuccess()) {
                    sender.sendMessage(Component.text(args[1] + " has only " + format(response.balance)));
                    return true;
                }
            }
            default -> {
                return false;
            }
        }
        sender.sendMessage(Component.text(args[1] + " now has " + format(economy.getBalance(player))));
        return true;
    }

    static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
