// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Extends nothing; in Bukkit, spawn comes from RegionAccessor, which World extends.
 */
public interface World {
    String getName();
    Entity getEntity(UUID uuid);
    List<Entity> getEntities();
    <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, Consumer<? super T> function);
    boolean isChunkLoaded(int x, int z);
    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    Block getBlockAt(Location location);
    Block getBlockAt(int x, int y, int z);
    Location getSpawnLocation();
}
