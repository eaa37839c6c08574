// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/** One flat world: blocks are air or chests, chunks stay loaded until unloaded. */
class WorldImpl implements World {
    final String name;
    final List<EntityImpl> entities = new CopyOnWriteArrayList<>();
    final Map<List<Integer>, InventoryImpl> chests = new HashMap<>();
    final Set<List<Integer>> unloaded = new HashSet<>();
    int nextEntityNumber = 1;

    WorldImpl(String name) {
        this.name = name;
    }

    @Override public String getName() { return name; }

    @Override
    public Entity getEntity(UUID uuid) {
        for (EntityImpl e : entities) if (e.uuid.equals(uuid)) return e;
        return null;
    }

    @Override public List<Entity> getEntities() { return new ArrayList<>(entities); }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, boolean randomizeData, Consumer<? super T> function) {
        EntityImpl entity;
        // Only villagers and wandering traders can be spawned here, and randomizeData is ignored;
        // Paper spawns any spawnable entity class and randomizes it only when that flag is true.
        if (clazz == Villager.class) entity = new VillagerImpl(location.clone());
        else if (clazz == WanderingTrader.class) entity = new TraderImpl(location.clone());
        else throw new IllegalArgumentException("Cannot spawn " + clazz.getSimpleName() + " in the stand-in server");
        T typed = clazz.cast(entity);
        if (function != null) function.accept(typed);
        entity.number = nextEntityNumber++;
        entities.add(entity);
        return typed;
    }

    @Override public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(List.of(x, z)); }
    /**
     * This only builds a view: the chunk is not loaded and isChunkLoaded keeps its answer, whereas
     * Bukkit loads the chunk when it is asked for.
     */
    @Override public Chunk getChunkAt(int x, int z) { return new ChunkImpl(this, x, z); }
    @Override public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }
    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
}

record ChunkImpl(WorldImpl world, int x, int z) implements Chunk {
    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }

    @Override
    public Entity[] getEntities() {
        List<Entity> inside = new ArrayList<>();
        for (EntityImpl e : world.entities) {
            if (e.location.getBlockX() >> 4 == x && e.location.getBlockZ() >> 4 == z) inside.add(e);
        }
        return inside.toArray(new Entity[0]);
    }
}

record BlockImpl(WorldImpl world, int x, int y, int z) implements Block {
    List<Integer> key() { return List.of(x, y, z); }

    @Override public Material getType() { return world.chests.containsKey(key()) ? Material.CHEST : Material.AIR; }

    @Override
    public void setType(Material type) {
        // Any other material leaves air here, where a real world keeps the type it was given.
        if (type == Material.CHEST) {
            world.chests.computeIfAbsent(key(), k -> new InventoryImpl(null, 27, "Chest", InventoryType.CHEST));
        } else {
            world.chests.remove(key());
        }
    }

    @Override
    public BlockState getState() {
        InventoryImpl inventory = world.chests.get(key());
        return inventory != null ? new ChestState(this, inventory) : new PlainState(this);
    }

    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
}

record PlainState(Block block) implements BlockState {
    @Override public Block getBlock() { return block; }
    @Override public Material getType() { return block.getType(); }
    @Override public Location getLocation() { return block.getLocation(); }
}

record ChestState(Block block, Inventory inventory) implements Container {
    @Override public Block getBlock() { return block; }
    @Override public Material getType() { return Material.CHEST; }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public Inventory getInventory() { return inventory; }
}
