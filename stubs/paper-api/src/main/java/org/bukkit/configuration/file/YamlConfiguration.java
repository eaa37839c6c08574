// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private final boolean isDefaults;

    public YamlConfiguration() {
        this(false);
    }

    YamlConfiguration(boolean isDefaults) {
        this.isDefaults = isDefaults;
    }

    @Override
    public org.bukkit.configuration.Configuration getDefaults() {
        return isDefaults ? null : super.getDefaults();
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    @Override
    public String saveToString() {
        ConfigurationSection defaults = getDefaults();
        if (options.copyDefaults() && defaults != null) {
            for (String key : defaults.getKeys(true)) {
                Object value = defaults.get(key);
                if (!(value instanceof ConfigurationSection) && !isSet(key)) set(key, value);
            }
        }
        Map<String, Object> values = getValues();
        String body = values.isEmpty() ? "" : yaml().dump(values);
        if (options.header() == null) return body;
        StringBuilder sb = new StringBuilder();
        for (String line : options.header().split("\n")) sb.append("# ").append(line).append('\n');
        return sb.append('\n').append(body).toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
        map.clear();
        // A top level that is not a map leaves this configuration empty, where Bukkit throws
        // InvalidConfigurationException.
        if (loaded instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) set(String.valueOf(e.getKey()), e.getValue());
        }
    }

    public YamlConfigurationOptions options() { return options; }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (Exception e) {
            // Errors only go to standard error here, while Bukkit logs them through its server
            // logger at severe level.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception e) {
            System.err.println("Cannot load configuration from stream: " + e);
        }
        return config;
    }
}
