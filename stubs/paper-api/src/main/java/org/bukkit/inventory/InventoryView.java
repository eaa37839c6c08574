// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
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
