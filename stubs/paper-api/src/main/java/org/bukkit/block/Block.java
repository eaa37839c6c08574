// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();
    void setType(Material type);
    BlockState getState();
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
}
