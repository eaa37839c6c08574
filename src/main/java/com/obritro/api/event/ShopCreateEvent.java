/*
 * Carries the new shop, through its parent, and the player who created it; it has no cancel flag,
 * since the shop already exists when it fires.
 */
package com.obritro.api.event;

import com.obritro.model.Shop;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a shop has been created and saved.
 */
public class ShopCreateEvent extends ShopEvent {
    /**
     * Kept apart from the other shop events' lists, so a listener for this class hears only
     * creations.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    public ShopCreateEvent(Shop shop, Player player) {
        super(shop);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
