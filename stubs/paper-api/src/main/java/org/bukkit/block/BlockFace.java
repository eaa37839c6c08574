// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.block;

public enum BlockFace {
    UP, DOWN, NORTH, SOUTH, EAST, WEST, SELF
}
