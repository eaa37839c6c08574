// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class ChunkEvent extends Event {
    protected Chunk chunk;

    protected ChunkEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public Chunk getChunk() { return chunk; }

    public World getWorld() { return chunk.getWorld(); }
}
