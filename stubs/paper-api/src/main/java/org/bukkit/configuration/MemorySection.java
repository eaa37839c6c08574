// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

/** A section of values keyed by dotted paths; nested maps are sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        this.root = this;
        this.path = "";
    }

    protected MemorySection(MemorySection root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The value at this section's own path in the root's defaults, or null. */
    private ConfigurationSection defaultSection() {
        Configuration defaults = root instanceof Configuration c ? c.getDefaults() : null;
        if (defaults == null || defaults == root) return null;
        return path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                for (String k : child.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    /**
     * Defaults never count here; Bukkit's isSet also counts them when the root's options ask to
     * copy defaults.
     */
    @Override
    public boolean isSet(String path) { return get(path, null) != null; }

    /** The value in the root's defaults, which the getters without an explicit default fall back to. */
    private Object defaultValue(String path) {
        ConfigurationSection defaults = defaultSection();
        return defaults != null ? defaults.get(path) : null;
    }

    @Override
    public Object get(String path) { return get(path, defaultValue(path)); }

    /** Only this configuration's own values: an explicit default wins over the root's defaults. */
    @Override
    public Object get(String path, Object def) {
        // The separator is always a dot here; Bukkit reads it from the root's options.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value != null ? value : def;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection s ? s.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else if (value instanceof Map<?, ?> m) fill(createSection(path), m);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = map.get(head);
        MemorySection section = child instanceof MemorySection s ? s : (MemorySection) createSection(head);
        section.set(path.substring(dot + 1), value);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) section.set(String.valueOf(e.getKey()), e.getValue());
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            return ((MemorySection) createSection(path.substring(0, dot))).createSection(path.substring(dot + 1));
        }
        Object existing = map.get(path);
        if (existing instanceof MemorySection s) return s;
        MemorySection section = new MemorySection(root, this.path.isEmpty() ? path : this.path + "." + path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String getString(String path) {
        Object def = defaultValue(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null && !(value instanceof ConfigurationSection) ? String.valueOf(value) : def;
    }

    @Override
    public int getInt(String path) { return getInt(path, get(path) instanceof Number n ? n.intValue() : 0); }

    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override
    public boolean getBoolean(String path) { return getBoolean(path, get(path) instanceof Boolean b && b); }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override
    public double getDouble(String path) { return getDouble(path, get(path) instanceof Number n ? n.doubleValue() : 0); }

    @Override
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }

    /**
     * Needs a root that is a Configuration whose defaults are already set, or the call throws;
     * Bukkit's MemoryConfiguration makes its defaults on first use.
     */
    @Override
    public void addDefault(String path, Object value) {
        ((Configuration) root).getDefaults().set(this.path.isEmpty() ? path : this.path + "." + path, value);
    }

    /** Plain nested maps of this section's values, for writing out. */
    public Map<String, Object> getValues() {
        // Bukkit's getValues takes a deep flag and keeps sections as section objects, under dotted
        // keys when deep; this gives nested plain maps.
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof MemorySection s ? s.getValues() : e.getValue());
        }
        return out;
    }
}
