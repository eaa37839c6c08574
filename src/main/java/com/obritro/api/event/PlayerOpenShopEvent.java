/*
 * Carries the shop, through its parent, and the clicking player to listeners, and holds a cancel
 * flag that any listener can set.
 */
package com.obritro.api.event;

import com.obritro.model.Shop;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Fired when a player right-clicks a shop NPC, before any screen opens. Cancelling it opens
 * nothing.
 */
public class PlayerOpenShopEvent extends ShopEvent implements Cancellable {
    /**
     * Bukkit finds listeners through the static getHandlerList, so each event class needs its own
     * static list, which getHandlers returns as well.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    /**
     * Starts false, so the event goes ahead unless a listener sets it.
     */
    private boolean cancelled;

    public PlayerOpenShopEvent(Shop shop, Player player) {
        super(shop);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
