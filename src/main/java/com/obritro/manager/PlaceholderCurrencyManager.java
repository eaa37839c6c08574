/*
 * Builds, from the placeholder-currencies config section, currencies whose balances are read
 * through a placeholder and changed by console commands. It then serves balance reads,
 * affordability checks and transfers for them. Currencies are stored under the lower-cased config
 * key, so every lookup by name ignores case. Balances are read from PlaceholderAPI by reflection,
 * which lets the class work without it installed; any failure reads as 0. Withdrawals and deposits
 * fill the currency's take or give command template and run it as the console through the plugin's
 * global scheduler.
 */
package com.obritro.manager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PlaceholderCurrencyManager {
    private final com.obritro.core.ObriTroPlugin plugin;
    /**
     * load refills this map in place, and getCurrencies returns it directly, so callers see later
     * reloads.
     */
    private final Map<String, com.obritro.model.PlaceholderCurrency> currencies = new HashMap<>();

    public PlaceholderCurrencyManager(com.obritro.core.ObriTroPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Runs from the constructor and can run again to reload. Clearing first drops currencies that
     * were removed from the config. Entries that are not sections, or that have register: false,
     * are skipped; register defaults to true.
     */
    public void load() {
        currencies.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("placeholder-currencies");
        if (section == null)
            return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection curSec = section.getConfigurationSection(key);
            if (curSec == null)
                continue;

            boolean register = curSec.getBoolean("register", true);
            if (!register)
                continue;

            boolean usesDouble = curSec.getBoolean("uses-double", false);
            boolean worksOffline = curSec.getBoolean("works-offline", false);
            double tax = curSec.getDouble("tax", 0.0);

            ConfigurationSection settings = curSec.getConfigurationSection("settings");
            // A missing settings section yields empty strings. An empty give or take command makes
            // modifyBalance do nothing.
            String rawPlaceholder = settings != null ? settings.getString("raw-placeholder", "") : "";
            String giveCommand = settings != null ? settings.getString("give-command", "") : "";
            String takeCommand = settings != null ? settings.getString("take-command", "") : "";

            ConfigurationSection display = curSec.getConfigurationSection("display");
            // The raw display name defaults to the config key itself.
            String raw = display != null ? display.getString("raw", key) : key;
            String gui = display != null ? display.getString("gui", "") : "";

            // EMERALD and an empty name are used when there is no display or item section.
            String material = "EMERALD";
            String itemName = "";
            ConfigurationSection itemSec = display != null ? display.getConfigurationSection("item") : null;
            if (itemSec != null) {
                material = itemSec.getString("material", "EMERALD");
                itemName = itemSec.getString("name", "");
            }

            com.obritro.model.PlaceholderCurrency currency = new com.obritro.model.PlaceholderCurrency(
                    key,
                    usesDouble,
                    worksOffline,
                    tax,
                    rawPlaceholder,
                    giveCommand,
                    takeCommand,
                    raw,
                    gui,
                    material,
                    itemName);

            // Two keys that differ only in case collide here, and one replaces the other.
            currencies.put(key.toLowerCase(), currency);
        }
    }

    public Map<String, com.obritro.model.PlaceholderCurrency> getCurrencies() {
        return currencies;
    }

    public com.obritro.model.PlaceholderCurrency getCurrency(String name) {
        if (name == null)
            return null;
        return currencies.get(name.toLowerCase());
    }

    /**
     * Returns 0.0 for an unknown currency, when PlaceholderAPI is not loaded, for a null result,
     * for a result with no digits, and on any reflection or parse exception.
     */
    public double getBalance(Player player, String currencyName) {
        com.obritro.model.PlaceholderCurrency currency = getCurrency(currencyName);
        if (currency == null)
            return 0.0;

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null)
            return 0.0;

        try {
            Class<?> papiClass = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            java.lang.reflect.Method setPlaceholdersMethod = papiClass.getMethod("setPlaceholders", Player.class,
                    String.class);
            String parsed = (String) setPlaceholdersMethod.invoke(null, player, currency.getRawPlaceholder());

            if (parsed == null)
                return 0.0;

            // Clean parsed balance removing non-numeric characters (except dot and minus)
            parsed = parsed.replaceAll("[^0-9.-]", "");
            if (parsed.isEmpty())
                return 0.0;

            return Double.parseDouble(parsed);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Tax is a percentage added on top of the amount. An amount of 100 with tax 5 needs a balance
     * of at least 105, which is what withdraw charges. An unknown currency is never enough.
     */
    public boolean hasEnough(Player player, String currencyName, double amount) {
        com.obritro.model.PlaceholderCurrency currency = getCurrency(currencyName);
        if (currency == null)
            return false;

        double balance = getBalance(player, currencyName);
        double finalAmount = amount;
        if (currency.getTax() > 0) {
            finalAmount = amount * (1.0 + (currency.getTax() / 100.0));
        }
        return balance >= finalAmount;
    }

    /**
     * No balance check happens here; the take command is issued whatever the current balance is.
     */
    public void withdraw(Player player, String currencyName, double amount) {
        com.obritro.model.PlaceholderCurrency currency = getCurrency(currencyName);
        if (currency == null)
            return;

        modifyBalance(player, currency, amount, false);
    }

    public void deposit(Player player, String currencyName, double amount) {
        com.obritro.model.PlaceholderCurrency currency = getCurrency(currencyName);
        if (currency == null)
            return;

        modifyBalance(player, currency, amount, true);
    }

    /**
     * Tax applies only when taking. A deposit of 100 gives exactly 100, while a withdrawal of 100
     * at 5% tax takes 105.
     */
    private void modifyBalance(Player player, com.obritro.model.PlaceholderCurrency currency, double amount,
            boolean isGive) {
        String commandTemplate = isGive ? currency.getGiveCommand() : currency.getTakeCommand();
        if (commandTemplate == null || commandTemplate.isEmpty())
            return;

        double finalAmount = amount;
        if (!isGive && currency.getTax() > 0) {
            finalAmount = amount * (1.0 + (currency.getTax() / 100.0));
        }

        // Locale.US keeps a dot as the decimal separator. With uses-double, 105.0 becomes
        // "105.00"; otherwise "%.0f" rounds half up, so 12.5 becomes "13".
        String formattedAmount;
        if (currency.isUsesDouble()) {
            formattedAmount = String.format(java.util.Locale.US, "%.2f", finalAmount);
        } else {
            formattedAmount = String.format(java.util.Locale.US, "%.0f", finalAmount);
        }

        // Only %player% (the player's name) and %amount% are substituted. Any other placeholders
        // in the template reach the console unchanged.
        String command = commandTemplate
                .replace("%player%", player.getName())
                .replace("%amount%", formattedAmount);

        // Nothing reports whether the dispatched command succeeded; the method returns without a
        // result.
        plugin.getScheduler().runGlobal(() -> {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        });
    }
}
