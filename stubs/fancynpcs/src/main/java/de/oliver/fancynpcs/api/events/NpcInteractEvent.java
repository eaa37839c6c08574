// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api.events;

import de.oliver.fancynpcs.api.Npc;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike the FancyNPCs event, which can be cancelled, this stub carries no cancel state.
 */
public class NpcInteractEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final Npc npc;

    public NpcInteractEvent(Player player, Npc npc) {
        this.player = player;
        this.npc = npc;
    }

    public Player getPlayer() {
        return player;
    }

    public Npc getNpc() {
        return npc;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
