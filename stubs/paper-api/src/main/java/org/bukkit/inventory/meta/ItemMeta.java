// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Extends only Cloneable; Bukkit's also extends ConfigurationSerializable and
 * PersistentDataHolder.
 */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component displayName);
    boolean hasLore();
    List<Component> lore();
    void lore(List<? extends Component> lore);
    boolean hasEnchants();
    boolean hasCustomModelData();
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
}
