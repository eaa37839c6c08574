// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Villager;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Villager.Profession> VILLAGER_PROFESSION = new SimpleRegistry<>(Villager.Profession.class);
    Registry<Villager.Type> VILLAGER_TYPE = new SimpleRegistry<>(Villager.Type.class);
    Registry<Attribute> ATTRIBUTE = new SimpleRegistry<>(Attribute.class);

    T get(NamespacedKey key);

    /** A registry over the constants of an enum, keyed by each constant's key. */
    final class SimpleRegistry<T extends Enum<T> & Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> map = new LinkedHashMap<>();

        protected SimpleRegistry(Class<T> type) {
            for (T value : type.getEnumConstants()) {
                map.put(value.getKey(), value);
            }
        }

        @Override
        public T get(NamespacedKey key) { return map.get(key); }

        @Override
        public Iterator<T> iterator() { return map.values().iterator(); }
    }
}
