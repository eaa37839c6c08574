// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {
    private static final HandlerList handlers = new HandlerList();

    public ChunkUnloadEvent(Chunk chunk) {
        super(chunk);
    }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
