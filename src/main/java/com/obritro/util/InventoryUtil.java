package com.obritro.util;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Counting, space checks and transfers on an inventory's slots. Items match by isSimilar, so the
 * amount of the given item is ignored, and stacks never grow past the item's max stack size.
 */
public class InventoryUtil {

    public static int countItems(Inventory inventory, ItemStack item) {
        int count = 0;
        for (ItemStack stack : inventory.getStorageContents()) {
            if (stack != null && item.isSimilar(stack)) {
                count += stack.getAmount();
            }
        }
        return count;
    }

    /**
     * Counts room in empty slots and in partial stacks of the same item.
     */
    public static boolean hasSpace(Inventory inventory, ItemStack item, int amount) {
        int maxStack = item.getMaxStackSize();
        int space = 0;
        for (ItemStack stack : inventory.getStorageContents()) {
            if (stack == null || stack.getType().isAir()) {
                space += maxStack;
            } else if (item.isSimilar(stack)) {
                space += Math.max(0, maxStack - stack.getAmount());
            }
        }
        return space >= amount;
    }

    /**
     * Takes from the first matching slots onwards. Callers check countItems first; a shortfall is
     * simply left untaken.
     */
    public static void removeItems(Inventory inventory, ItemStack item, int amount) {
        int remaining = amount;
        for (int i = 0; i < inventory.getSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null || !item.isSimilar(stack)) continue;
            int taken = Math.min(remaining, stack.getAmount());
            remaining -= taken;
            if (taken == stack.getAmount()) {
                inventory.setItem(i, null);
            } else {
                stack.setAmount(stack.getAmount() - taken);
                inventory.setItem(i, stack);
            }
        }
    }

    /**
     * Tops up partial stacks of the same item first, then fills empty slots. Callers check
     * hasSpace first; whatever does not fit is not added.
     */
    public static void addItems(Inventory inventory, ItemStack item, int amount) {
        int maxStack = item.getMaxStackSize();
        int remaining = amount;
        for (int i = 0; i < inventory.getSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack == null || !item.isSimilar(stack) || stack.getAmount() >= maxStack) continue;
            int added = Math.min(remaining, maxStack - stack.getAmount());
            stack.setAmount(stack.getAmount() + added);
            inventory.setItem(i, stack);
            remaining -= added;
        }
        for (int i = 0; i < inventory.getSize() && remaining > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack != null && !stack.getType().isAir()) continue;
            ItemStack placed = item.clone();
            placed.setAmount(Math.min(remaining, maxStack));
            inventory.setItem(i, placed);
            remaining -= placed.getAmount();
        }
    }
}
