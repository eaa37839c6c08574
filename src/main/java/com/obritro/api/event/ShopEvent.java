/*
 * Base for the plugin's shop events: holds the shop that each subclass's event is about.
 */
package com.obritro.api.event;

import com.obritro.model.Shop;

import org.bukkit.event.Event;

public abstract class ShopEvent extends Event {
    protected final Shop shop;

    public ShopEvent(Shop shop) {
        this.shop = shop;
    }

    public Shop getShop() {
        return shop;
    }
}
