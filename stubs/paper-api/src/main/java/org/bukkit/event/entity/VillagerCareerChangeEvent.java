// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.event.entity;

import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class VillagerCareerChangeEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Villager villager;
    private boolean cancelled;

    public VillagerCareerChangeEvent(Villager what, Villager.Profession profession, ChangeReason reason) {
        // Profession and reason are dropped here, while Bukkit keeps both for its getters.
        this.villager = what;
    }

    public Villager getEntity() { return villager; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    public enum ChangeReason {
        LOSING_JOB, EMPLOYED
    }
}
