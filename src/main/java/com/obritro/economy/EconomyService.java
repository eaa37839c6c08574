package com.obritro.economy;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault money for trades. Disabled when Vault is not installed or no economy is registered with
 * it. Only the nested VaultHook names Vault's classes, so this class loads without Vault.
 */
public class EconomyService {
    // Vault's Economy, typed Object so that loading this class never resolves Vault's classes.
    private final Object economy;

    public EconomyService() {
        this.economy = Bukkit.getPluginManager().getPlugin("Vault") != null ? VaultHook.find() : null;
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public boolean has(Player player, double amount) {
        return economy != null && VaultHook.has(economy, player, amount);
    }

    public void withdraw(Player player, double amount) {
        if (economy != null) VaultHook.withdraw(economy, player, amount);
    }

    /**
     * Pays by UUID, so an offline owner is credited too.
     */
    public void deposit(UUID uuid, double amount) {
        if (economy != null) VaultHook.deposit(economy, uuid, amount);
    }

    private static class VaultHook {
        static Object find() {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            return provider != null ? provider.getProvider() : null;
        }

        static boolean has(Object economy, Player player, double amount) {
            return ((Economy) economy).has(player, amount);
        }

        static void withdraw(Object economy, Player player, double amount) {
            ((Economy) economy).withdrawPlayer(player, amount);
        }

        static void deposit(Object economy, UUID uuid, double amount) {
            ((Economy) economy).depositPlayer(Bukkit.getOfflinePlayer(uuid), amount);
        }
    }
}
