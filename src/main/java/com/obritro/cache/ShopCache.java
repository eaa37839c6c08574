/*
 * Keeps three in-memory indexes of shops, by shop id, by linked NPC id and by chunk, so lookups
 * need no scan. add and remove update all three together, and updateNpcLink re-keys only the NPC
 * index. The chunk key is computed from the shop's current location, so a shop's location should
 * change only between a remove and the next add. Reads return copies: of one chunk's list, or of
 * every shop.
 */
package com.obritro.cache;

import com.obritro.model.Shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

public class ShopCache {
    private final Map<UUID, Shop> shopsByUuid = new ConcurrentHashMap<>();
    private final Map<UUID, Shop> shopsByNpcUuid = new ConcurrentHashMap<>();
    
    // Chunk key format: "worldName:chunkX:chunkZ"
    private final Map<String, List<Shop>> shopsByChunk = new ConcurrentHashMap<>();

    private String getChunkKey(String worldName, int x, int z) {
        return worldName + ":" + x + ":" + z;
    }

    /**
     * Block coordinates shift right by 4 to give chunk coordinates, and the shift rounds down, so
     * block x -20 gives chunk -2. Null comes back when the location or its world is missing, and
     * such shops are kept only in the id and NPC indexes.
     */
    private String getChunkKey(Shop shop) {
        if (shop.getLocation() != null && shop.getLocation().getWorld() != null) {
            String worldName = shop.getLocation().getWorld().getName();
            int chunkX = shop.getLocation().getBlockX() >> 4;
            int chunkZ = shop.getLocation().getBlockZ() >> 4;
            return getChunkKey(worldName, chunkX, chunkZ);
        }
        return null;
    }

    public void add(Shop shop) {
        shopsByUuid.put(shop.getUuid(), shop);
        if (shop.getNpcUuid() != null) {
            shopsByNpcUuid.put(shop.getNpcUuid(), shop);
        }

        String chunkKey = getChunkKey(shop);
        if (chunkKey != null) {
            // Chunk lists are wrapped as synchronized because the map only guards its own entries,
            // not the lists stored in it. The add runs inside compute, so a concurrent remove cannot
            // drop the list between its lookup and the add.
            shopsByChunk.compute(chunkKey, (k, list) -> {
                if (list == null) list = Collections.synchronizedList(new ArrayList<>());
                list.add(shop);
                return list;
            });
        }
    }

    /**
     * The chunk list is found from the shop's location at the time of the call. If the location
     * changed since add, the shop stays in its old chunk list. Returning null from
     * computeIfPresent deletes the entry, so empty lists never stay in the map.
     */
    public void remove(Shop shop) {
        shopsByUuid.remove(shop.getUuid());
        if (shop.getNpcUuid() != null) {
            shopsByNpcUuid.remove(shop.getNpcUuid());
        }

        String chunkKey = getChunkKey(shop);
        if (chunkKey != null) {
            shopsByChunk.computeIfPresent(chunkKey, (k, list) -> {
                list.remove(shop);
                return list.isEmpty() ? null : list;
            });
        }
    }

    /**
     * The old NPC key is removed before the new one is set, so the shop is not reachable by its
     * previous NPC id. Passing null only unlinks it.
     */
    public void updateNpcLink(Shop shop, UUID newNpcUuid) {
        if (shop.getNpcUuid() != null) {
            shopsByNpcUuid.remove(shop.getNpcUuid());
        }
        shop.setNpcUuid(newNpcUuid);
        if (newNpcUuid != null) {
            shopsByNpcUuid.put(newNpcUuid, shop);
        }
    }

    public Shop get(UUID uuid) {
        return shopsByUuid.get(uuid);
    }

    public Shop getByNpc(UUID npcUuid) {
        return shopsByNpcUuid.get(npcUuid);
    }

    /**
     * The copy is made while holding the list's lock, which synchronized lists require for
     * iteration. Callers can then iterate while other threads add or remove. A chunk with no shops
     * gives an immutable empty list.
     */
    public List<Shop> getByChunk(World world, int chunkX, int chunkZ) {
        String key = getChunkKey(world.getName(), chunkX, chunkZ);
        List<Shop> list = shopsByChunk.get(key);
        if (list == null) return Collections.emptyList();
        
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /**
     * Snapshot of every shop, unordered, because the values come from a hash map.
     */
    public List<Shop> getAll() {
        return new ArrayList<>(shopsByUuid.values());
    }

    public void clear() {
        shopsByUuid.clear();
        shopsByNpcUuid.clear();
        shopsByChunk.clear();
    }
}
