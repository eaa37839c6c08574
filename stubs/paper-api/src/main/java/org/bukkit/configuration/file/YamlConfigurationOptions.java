// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.configuration.file;

/**
 * Just stores both values; Bukkit's version belongs to a YamlConfiguration.
 */
public class YamlConfigurationOptions {
    private boolean copyDefaults;
    private String header;

    protected YamlConfigurationOptions() {
    }

    public boolean copyDefaults() { return copyDefaults; }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public String header() { return header; }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }
}
