// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.entity;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Extends nothing, whereas Bukkit's Entity is also a CommandSender and PersistentDataHolder.
 */
public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean isValid();
    void remove();
    void setPersistent(boolean persistent);
    Component customName();
    void customName(Component customName);
    void setCustomNameVisible(boolean flag);
    void setInvulnerable(boolean flag);
    boolean hasMetadata(String metadataKey);
    PersistentDataContainer getPersistentDataContainer();
}
