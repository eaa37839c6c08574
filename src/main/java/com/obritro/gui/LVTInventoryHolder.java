package com.obritro.gui;

import com.obritro.model.Shop;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks a plugin menu and carries its click handlers. GUIListener recognises menus by this holder
 * and dispatches clicks to it.
 */
public class LVTInventoryHolder implements InventoryHolder {

    private final Shop shop;
    private final Map<Integer, Consumer<InventoryClickEvent>> clickHandlers = new HashMap<>();
    private Consumer<InventoryClickEvent> fallbackHandler;
    private Inventory inventory;

    public LVTInventoryHolder(Shop shop) {
        this.shop = shop;
    }

    public Shop getShop() {
        return shop;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setClickHandler(int slot, Consumer<InventoryClickEvent> handler) {
        clickHandlers.put(slot, handler);
    }

    public void setFallbackHandler(Consumer<InventoryClickEvent> handler) {
        this.fallbackHandler = handler;
    }

    /**
     * Runs the handler of the clicked top slot, or else the fallback handler. A click in the
     * player's own inventory always goes to the fallback.
     */
    public void handleClick(InventoryClickEvent event) {
        Consumer<InventoryClickEvent> handler = null;
        if (inventory.equals(event.getClickedInventory())) {
            handler = clickHandlers.get(event.getSlot());
        }
        if (handler == null) {
            handler = fallbackHandler;
        }
        if (handler != null) {
            handler.accept(event);
        }
    }
}
