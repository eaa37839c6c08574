// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();
    void setBaseValue(double value);
}
