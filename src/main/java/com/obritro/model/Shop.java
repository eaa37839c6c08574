/*
 * Holds one shop's identity, placement, NPC look and ordered recipes as a mutable bean. The UUID,
 * owner, type, chest location and creation time are fixed once the object is built. The location,
 * title and NPC fields change through setters, and the recipes change through addRecipe,
 * removeRecipe or the live list.
 */
package com.obritro.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

/**
 * One shop as stored in lvt_shops, with its recipes in lvt_trades order. The defaults are what a
 * new shop gets before anything is set.
 */
public class Shop {
    private final UUID uuid;
    private final UUID ownerUuid;
    private final ShopType type;
    private Location location;
    /**
     * Final, so a shop stays bound to one chest; MerchantTradeManager treats a null value here as
     * no stock for player shops.
     */
    private final Location chestLocation;
    /**
     * Null until setTitle is called; ColorUtil turns a null title into empty text when it is
     * shown.
     */
    private String title;
    private String npcType = "VILLAGER";
    private String profession = "none";
    private String biomeType = "plains";
    private int level = 1;
    private boolean aiEnabled = true;
    private UUID npcUuid;
    /**
     * Set from the system clock in milliseconds when the object is constructed; being final with
     * no setter, it cannot change afterwards.
     */
    private final long createdAt = System.currentTimeMillis();
    private final List<TradeRecipe> recipes = new ArrayList<>();

    public Shop(UUID uuid, UUID ownerUuid, ShopType type, Location location, Location chestLocation) {
        this.uuid = uuid;
        this.ownerUuid = ownerUuid;
        this.type = type;
        this.location = location;
        this.chestLocation = chestLocation;
    }

    public UUID getUuid() { return uuid; }
    public UUID getOwnerUuid() { return ownerUuid; }
    public ShopType getType() { return type; }
    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    public Location getChestLocation() { return chestLocation; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNpcType() { return npcType; }
    public void setNpcType(String npcType) { this.npcType = npcType; }
    public String getProfession() { return profession; }
    public void setProfession(String profession) { this.profession = profession; }
    public String getBiomeType() { return biomeType; }
    public void setBiomeType(String biomeType) { this.biomeType = biomeType; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public boolean isAiEnabled() { return aiEnabled; }
    public void setAiEnabled(boolean aiEnabled) { this.aiEnabled = aiEnabled; }
    public UUID getNpcUuid() { return npcUuid; }
    public void setNpcUuid(UUID npcUuid) { this.npcUuid = npcUuid; }
    public long getCreatedAt() { return createdAt; }

    /**
     * Returns the live list, so callers may change it in place.
     */
    public List<TradeRecipe> getRecipes() { return recipes; }

    public void addRecipe(TradeRecipe recipe) {
        recipes.add(recipe);
    }

    public void removeRecipe(int index) {
        // The index is into the live list, so later recipes shift down by one; an out-of-range
        // index throws IndexOutOfBoundsException.
        recipes.remove(index);
    }
}
