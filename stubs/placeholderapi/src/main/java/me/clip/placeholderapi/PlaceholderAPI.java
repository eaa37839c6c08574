// Stand-in for PlaceholderAPI, written for ObriTro's tests and runs.
package me.clip.placeholderapi;

import net.milkbowl.vault.economy.Economy;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Resolves %player_name% and %vault_eco_balance%; any other text is returned as it is.
 */
public class PlaceholderAPI {

    public static String setPlaceholders(Player player, String text) {
        String result = text.replace("%player_name%", player.getName());
        if (result.contains("%vault_eco_balance%")) {
            RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (registration != null) {
                double balance = registration.getProvider().getBalance(player);
                result = result.replace("%vault_eco_balance%", String.format(Locale.US, "%.2f", balance));
            }
        }
        return result;
    }
}
