// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {
    void setAI(boolean ai);
    void setRemoveWhenFarAway(boolean remove);
    void setCollidable(boolean collidable);
    void setCanPickupItems(boolean pickup);
    AttributeInstance getAttribute(Attribute attribute);
}
