// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit;

/**
 * Holds only a few of Paper's materials, so valueOf throws for any other name.
 */
public enum Material {
    AIR(64), STONE(64), DIRT(64), COBBLESTONE(64), CHEST(64), EMERALD(64), DIAMOND(64), GOLD_NUGGET(64), GOLD_INGOT(64),
    IRON_INGOT(64), BREAD(64), APPLE(64), COD(64), SUNFLOWER(64), ENDER_PEARL(16), GRAY_STAINED_GLASS_PANE(64),
    GREEN_STAINED_GLASS_PANE(64), RED_STAINED_GLASS_PANE(64), WRITABLE_BOOK(1), NAME_TAG(64), TNT(64), ARROW(64),
    SPAWNER(64), MINECART(1), BARRIER(64), PLAYER_HEAD(64), GRASS_BLOCK(64), SAND(64), JUNGLE_LOG(64), ACACIA_LOG(64),
    SNOW_BLOCK(64), LILY_PAD(64), SPRUCE_LOG(64), LEATHER(64), IRON_CHESTPLATE(1), COOKED_BEEF(64), MAP(64),
    EXPERIENCE_BOTTLE(64), WHEAT(64), FISHING_ROD(1), BOW(1), LEATHER_BOOTS(1), BOOK(64), BRICK(64), WHITE_WOOL(64),
    IRON_PICKAXE(1), IRON_SWORD(1), DIAMOND_SWORD(1);

    private final int maxStack;

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMaxStackSize() { return maxStack; }

    public boolean isAir() { return this == AIR; }
}
