/*
 * Coordinates shops across SQL storage, the in-memory cache and their world entities. Loading and
 * creating put shops in the cache and then schedule NPC spawns at each shop's location. Removal
 * reverses this: the cache entry goes first, then the NPC, then the stored row. Chunk load and
 * unload events respawn or remove NPCs, but shops of type FANCY_NPC are handed to FancyNPCsHook
 * instead. An entity is matched to its shop by the cached link first and then by the UUID tag that
 * NPCManager writes.
 */
package com.obritro.manager;

import com.obritro.cache.ShopCache;
import com.obritro.compatibility.FancyNPCsHook;
import com.obritro.folia.SchedulerAdapter;
import com.obritro.model.Shop;
import com.obritro.model.ShopType;
import com.obritro.storage.SQLStorage;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class ShopManager {
    private final SQLStorage storage;
    private final ShopCache cache;
    private final NPCManager npcManager;
    private final SchedulerAdapter scheduler;

    public ShopManager(SQLStorage storage, ShopCache cache, NPCManager npcManager, SchedulerAdapter scheduler) {
        this.storage = storage;
        this.cache = cache;
        this.npcManager = npcManager;
        this.scheduler = scheduler;
    }

    public ShopCache getCache() {
        return cache;
    }

    public NPCManager getNpcManager() {
        return npcManager;
    }

    /**
     * The cache is cleared only when the storage future delivers, so a failed load leaves the
     * previous cache in place. FANCY_NPC shops are cached but get no spawn task here.
     */
    public CompletableFuture<Void> loadShops() {
        return storage.loadAllShops().thenAccept(shops -> {
            cache.clear();
            for (Shop shop : shops) {
                cache.add(shop);
                // Immediately spawn NPC if chunk is loaded
                if ("FANCY_NPC".equalsIgnoreCase(shop.getNpcType()))
                    continue;
                // The chunk check runs inside the task, at the time it executes. Shops in unloaded
                // chunks wait for handleChunkLoad.
                scheduler.runAtLocation(shop.getLocation(), () -> {
                    if (isChunkLoaded(shop.getLocation())) {
                        spawnNPCForShop(shop);
                    }
                });
            }
        });
    }

    /**
     * A null npcType keeps the Shop default. A non-empty skinName is stored as the profession,
     * which NPCManager turns into a villager profession key. An empty or null title gets a
     * MiniMessage default chosen by shop type.
     */
    public java.util.concurrent.CompletableFuture<Shop> createShop(java.util.UUID ownerUuid, ShopType type,
            Location loc,
            Location chestLoc,
            String title, String npcType, String skinName) {
        java.util.UUID shopUuid = java.util.UUID.randomUUID();
        Shop shop = new Shop(shopUuid, ownerUuid, type, loc, chestLoc);
        shop.setTitle(title);
        if (npcType != null)
            shop.setNpcType(npcType);

        if (skinName != null && !skinName.isEmpty()) {
            shop.setProfession(skinName);
        }

        if (title == null || title.isEmpty()) {
            shop.setTitle(type == ShopType.ADMIN ? "<#ffb300>Admin Shop</#ffb300>" : "<#66bb6a>Player Shop</#66bb6a>");
        }

        // The shop is cached before the save completes. The NPC is spawned only after a successful
        // save. A failed save completes the future exceptionally, spawns no NPC and takes the
        // shop out of the cache again.
        cache.add(shop);

        // The spawn is only scheduled here, so the returned future can complete before the NPC
        // exists.
        return storage.saveShop(shop).thenApply(v -> {
            scheduler.runAtLocation(shop.getLocation(), () -> {
                spawnNPCForShop(shop);
            });
            return shop;
        }).whenComplete((saved, error) -> {
            if (error != null) cache.remove(shop);
        });
    }

    public java.util.concurrent.CompletableFuture<Void> removeShop(Shop shop) {
        // The shop leaves the cache at once. The future completes only after the NPC is removed
        // and the row is deleted, or exceptionally when either of them fails.
        cache.remove(shop);
        java.util.concurrent.CompletableFuture<Void> future = new java.util.concurrent.CompletableFuture<>();
        // Both the despawn and the delete request run inside the location task. The delete
        // finishes later, and its outcome completes the future.
        scheduler.runAtLocation(shop.getLocation(), () -> {
            try {
                despawnNPCForShop(shop);
                storage.deleteShop(shop.getUuid()).whenComplete((v, error) -> {
                    if (error != null) future.completeExceptionally(error);
                    else future.complete(null);
                });
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
                // Rethrown so the scheduler also sees the failure; the future has already been
                // completed exceptionally.
                throw e;
            }
        });
        return future;
    }

    public CompletableFuture<Void> saveShop(Shop shop) {
        return storage.saveShop(shop);
    }

    /**
     * Touches entities in the shop's chunk, which is why the other methods call it through
     * runAtLocation. It despawns first so that repeated calls on chunk reloads or reloads of shops
     * do not stack entities.
     */
    public void spawnNPCForShop(Shop shop) {
        despawnNPCForShop(shop);

        // Priority: FancyNPCs Handoff
        if ("FANCY_NPC".equalsIgnoreCase(shop.getNpcType())) {
            FancyNPCsHook.spawnNPC(shop);
            return;
        }

        // Standard: Search for tagged entity in chunk to avoid duplicates
        Entity existing = findTaggedEntity(shop.getLocation(), shop.getUuid());
        // A tagged entity that is still valid is linked and reused instead of spawning another.
        if (existing != null) {
            cache.updateNpcLink(shop, existing.getUniqueId());
            return;
        }

        // When spawnNPC returns null, the link stays null, as the earlier despawn left it.
        Entity npc = npcManager.spawnNPC(shop);
        if (npc != null) {
            cache.updateNpcLink(shop, npc.getUniqueId());
        }
    }

    /**
     * Returns without clearing the link when the location or world is missing. Otherwise it tries
     * the hook, then the linked entity UUID, then a chunk scan, removes whatever it finds and
     * always clears the link at the end.
     */
    public void despawnNPCForShop(Shop shop) {
        if (shop.getLocation() == null || shop.getLocation().getWorld() == null)
            return;

        // Remove from FancyNPCs if linked
        FancyNPCsHook.removeNPC(shop);

        // Remove by link
        if (shop.getNpcUuid() != null) {
            Entity entity = shop.getLocation().getWorld().getEntity(shop.getNpcUuid());
            if (entity != null)
                npcManager.despawnNPC(entity);
        }

        // Search by tag as ultimate fallback
        Entity existing = findTaggedEntity(shop.getLocation(), shop.getUuid());
        if (existing != null)
            npcManager.despawnNPC(existing);

        cache.updateNpcLink(shop, null);
    }

    /**
     * x and z are the chunk coordinates handed to cache.getByChunk. FANCY_NPC shops are neither
     * spawned here nor removed on unload.
     */
    public void handleChunkLoad(org.bukkit.World world, int x, int z) {
        Collection<Shop> shops = cache.getByChunk(world, x, z);
        for (Shop shop : shops) {
            if ("FANCY_NPC".equalsIgnoreCase(shop.getNpcType()))
                continue;

            scheduler.runAtLocation(shop.getLocation(), () -> spawnNPCForShop(shop));
        }
    }

    /**
     * Despawning clears each link, so after a reload getShopByEntity finds shops only through new
     * links or the entity tag.
     */
    public void handleChunkUnload(org.bukkit.World world, int x, int z) {
        Collection<Shop> shops = cache.getByChunk(world, x, z);
        for (Shop shop : shops) {
            if ("FANCY_NPC".equalsIgnoreCase(shop.getNpcType()))
                continue;

            scheduler.runAtLocation(shop.getLocation(), () -> despawnNPCForShop(shop));
        }
    }

    /**
     * Checks the cached link first, then the tag, and re-links on a tag hit. A malformed UUID in
     * the tag, or a tag whose shop is not cached, gives null.
     */
    public Shop getShopByEntity(Entity entity) {
        if (entity == null)
            return null;

        // 1. Try Cache Link (Fastest)
        Shop shop = cache.getByNpc(entity.getUniqueId());
        if (shop != null)
            return shop;

        // 2. Try Tag (Persistent Data Container)
        if (entity.getPersistentDataContainer().has(npcManager.getShopKey(),
                org.bukkit.persistence.PersistentDataType.STRING)) {
            String uuidStr = entity.getPersistentDataContainer().get(npcManager.getShopKey(),
                    org.bukkit.persistence.PersistentDataType.STRING);
            if (uuidStr != null) {
                try {
                    java.util.UUID shopUuid = java.util.UUID.fromString(uuidStr);
                    shop = cache.get(shopUuid);
                    if (shop != null) {
                        // Re-link it for speed
                        cache.updateNpcLink(shop, entity.getUniqueId());
                        return shop;
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Scans only the entities of the chunk containing loc, so a tagged entity outside that chunk
     * is not found. It compares the tag with the UUID's string form, which is the form spawnNPC
     * writes.
     */
    private Entity findTaggedEntity(Location loc, java.util.UUID shopUuid) {
        if (loc == null || loc.getWorld() == null)
            return null;

        org.bukkit.Chunk chunk = loc.getChunk();
        for (Entity entity : chunk.getEntities()) {
            if (entity.isValid() && entity.getPersistentDataContainer().has(npcManager.getShopKey(),
                    org.bukkit.persistence.PersistentDataType.STRING)) {
                String val = entity.getPersistentDataContainer().get(npcManager.getShopKey(),
                        org.bukkit.persistence.PersistentDataType.STRING);
                if (val != null && val.equals(shopUuid.toString())) {
                    return entity;
                }
            }
        }
        return null;
    }

    private boolean isChunkLoaded(Location loc) {
        if (loc == null || loc.getWorld() == null)
            return false;
        // Shifting by 4 turns a block coordinate into a chunk coordinate and rounds toward
        // negative infinity. For example, block x = -17 gives chunk -2 and block x = 31 gives
        // chunk 1.
        return loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
    }
}
