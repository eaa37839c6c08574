// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class NpcData {
    private final String name;
    private final UUID creator;
    private final Location location;
    private String displayName;
    private EntityType type;
    private boolean turnToPlayer;
    private String skin;

    public NpcData(String name, UUID creator, Location location) {
        this.name = name;
        this.creator = creator;
        this.location = location;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public UUID getCreator() {
        return creator;
    }

    public Location getLocation() {
        return location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public boolean isTurnToPlayer() {
        return turnToPlayer;
    }

    public void setTurnToPlayer(boolean turnToPlayer) {
        this.turnToPlayer = turnToPlayer;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }
}
