// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bukkit's HumanEntity also extends AnimalTamer, which this one omits.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    String getName();
    PlayerInventory getInventory();
    ItemStack getItemOnCursor();
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView openMerchant(Merchant merchant, boolean force);
    void closeInventory();
}
