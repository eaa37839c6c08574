/*
 * Builds a merchant screen from a shop's TradeRecipe list, opens it for a player and records the
 * player's UUID against the shop in a shared static map. buildRecipes turns each usable recipe
 * into a MerchantRecipe and shows locked or out-of-stock trades as used up. withPriceLore adds a
 * price line to outputs that cost money and keeps their earlier lore in the item's persistent
 * data. refreshMerchantRecipes runs the same build again on a merchant that is already open.
 */
package com.obritro.gui;

import com.obritro.core.ObriTroPlugin;
import com.obritro.model.PlaceholderCurrency;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.model.TradeRecipe;
import com.obritro.util.ColorUtil;
import com.obritro.util.InventoryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Opens shops as merchant screens built from their trade recipes, and remembers which shop each
 * trading player has open.
 */
public class MerchantTradeManager {

    /**
     * Keyed by player UUID. TradeListener only handles purchases of players listed here.
     */
    private static final Map<UUID, Shop> activeTradingSessions = new ConcurrentHashMap<>();

    /**
     * Returns the map itself, not a copy, so callers add and remove sessions in it directly.
     */
    public static Map<UUID, Shop> getActiveTradingSessions() {
        return activeTradingSessions;
    }

    public void openMerchant(Player player, Shop shop) {
        // Legacy colour codes in the title become MiniMessage before parsing; a null title gives
        // empty text.
        Component title = MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage(shop.getTitle()));
        Merchant merchant = Bukkit.createMerchant(title);
        merchant.setRecipes(buildRecipes(shop));
        player.openMerchant(merchant, true);
        // Stored after the screen opens; a later openMerchant for the same player replaces the
        // earlier shop.
        activeTradingSessions.put(player.getUniqueId(), shop);
    }

    public void refreshMerchantRecipes(Shop shop, Merchant merchant) {
        merchant.setRecipes(buildRecipes(shop));
    }

    /**
     * Recipes without input 1 or an output are left out. A locked recipe, and a player shop's
     * recipe whose output the chest cannot supply, are shown as used up.
     */
    private List<MerchantRecipe> buildRecipes(Shop shop) {
        List<MerchantRecipe> recipes = new ArrayList<>();
        for (TradeRecipe recipe : shop.getRecipes()) {
            if (recipe.getInput1() == null || recipe.getOutput() == null) continue;

            // A max of 0 means unlimited uses.
            int maxUses = recipe.getMaxUses() > 0 ? recipe.getMaxUses() : Integer.MAX_VALUE;
            // Setting uses equal to maxUses is how the screen shows a trade as used up; the stored
            // timesUsed is left untouched.
            int uses = recipe.getTimesUsed();
            // Only player shops are checked against their chest, which must hold the output's full
            // amount.
            if (recipe.isLocked() || (shop.getType() == ShopType.PLAYER && !hasStock(shop, recipe.getOutput()))) {
                uses = maxUses;
            }

            ItemStack result = recipe.getMoneyCost() > 0 ? withPriceLore(recipe) : recipe.getOutput().clone();
            MerchantRecipe merchantRecipe = new MerchantRecipe(result, uses, maxUses, recipe.isRewardExp(),
                    recipe.getVillagerExp(), 0f, recipe.getDemand(), recipe.getSpecialPrice());
            // Ingredients are cloned so the merchant does not share ItemStack objects with the
            // stored recipe.
            merchantRecipe.addIngredient(recipe.getInput1().clone());
            if (recipe.getInput2() != null) {
                merchantRecipe.addIngredient(recipe.getInput2().clone());
            }
            recipes.add(merchantRecipe);
        }
        return recipes;
    }

    private boolean hasStock(Shop shop, ItemStack output) {
        // A missing chest location, or a block that is no longer a container, counts as no stock.
        if (shop.getChestLocation() == null) return false;
        if (!(shop.getChestLocation().getBlock().getState() instanceof Container container)) return false;
        Inventory chestInv = container.getInventory();
        // Example: an output amount of 16 with two similar stacks of 10 in the chest counts 20,
        // which is at least 16, so the trade is in stock.
        return InventoryUtil.countItems(chestInv, output) >= output.getAmount();
    }

    /**
     * Appends a blank line and a price line to a clone of the output, and stores the old lore under
     * original_lore so TradeListener can undo both lines after the purchase.
     */
    private ItemStack withPriceLore(TradeRecipe recipe) {
        ItemStack result = recipe.getOutput().clone();
        ItemMeta meta = result.getItemMeta();
        // Items without meta are returned with no price line and no tags.
        if (meta == null) return result;

        ObriTroPlugin plugin = JavaPlugin.getPlugin(ObriTroPlugin.class);
        List<Component> lore = meta.hasLore() ? meta.lore() : new ArrayList<>();

        String savedLore;
        if (lore.isEmpty()) {
            // NO_LORE tells the later restore that the item had no lore at all.
            savedLore = "NO_LORE";
        } else {
            List<String> lines = new ArrayList<>();
            for (Component line : lore) {
                lines.add(MiniMessage.miniMessage().serialize(line));
            }
            // Each line is serialized to MiniMessage, and the lines are joined with the NUL
            // character.
            savedLore = String.join("\0", lines);
        }

        String amount = plugin.formatNumber(recipe.getMoneyCost());
        String price = "$" + amount;
        // A null or vault currency keeps the dollar form; any other shows the amount followed by
        // the currency's display name, or by the raw name when the manager has no such currency.
        String currency = recipe.getCurrencyName();
        if (currency != null && !currency.equalsIgnoreCase("vault")) {
            PlaceholderCurrency pc = plugin.getCurrencyManager().getCurrency(currency);
            price = amount + " " + (pc != null ? pc.getDisplayNameRaw() : currency);
        }

        lore.add(Component.empty());
        // Lore renders in italics by default, so italics are turned off for the price line.
        lore.add(MiniMessage.miniMessage().deserialize(ColorUtil.toMiniMessage("<#aaaaaa>Price: <#66bb6a>" + price + "</#66bb6a></#aaaaaa>"))
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(lore);

        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "has_cost_lore"), PersistentDataType.STRING, "true");
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "original_lore"), PersistentDataType.STRING, savedLore);
        result.setItemMeta(meta);
        return result;
    }
}
