// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
    Location getLocation();
}
