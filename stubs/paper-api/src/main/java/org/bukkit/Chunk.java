// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Entity[] getEntities();
    boolean isLoaded();
}
