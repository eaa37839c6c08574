// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    InventoryType getType();
    String getTitle();
}
