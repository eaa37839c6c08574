// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps NPCs by name. saveNpcs() must stay the only declared method whose name contains "save"
 * (and must use no lambda, whose synthetic method would carry its name), because callers scan
 * the declared methods for one.
 */
public class NpcManager {
    private final Map<String, Npc> npcs = new ConcurrentHashMap<>();
    private final File file;

    public NpcManager(File file) {
        this.file = file;
        loadNpcs();
    }

    /** Brings back, shown, the NPCs saveNpcs() wrote, as FancyNPCs does at start. */
    private void loadNpcs() {
        ConfigurationSection section = YamlConfiguration.loadConfiguration(file).getConfigurationSection("npcs");
        if (section == null) return;
        for (String name : section.getKeys(false)) {
            ConfigurationSection s = section.getConfigurationSection(name);
            String creator = s.getString("creator");
            NpcData data = new NpcData(name, "null".equals(creator) ? null : UUID.fromString(creator),
                    new Location(Bukkit.getWorld(s.getString("world")), s.getDouble("x"), s.getDouble("y"), s.getDouble("z")));
            data.setDisplayName(s.getString("display-name"));
            data.setType(s.getString("type") == null ? null : EntityType.valueOf(s.getString("type")));
            data.setSkin(s.getString("skin"));
            data.setTurnToPlayer(s.getBoolean("turn-to-player"));
            Npc npc = new Npc(data);
            npc.spawnForAll();
            registerNpc(npc);
        }
    }

    public void registerNpc(Npc npc) {
        npcs.put(npc.getData().getName(), npc);
    }

    public Npc getNpc(String name) {
        return npcs.get(name);
    }

    public void removeNpc(Npc npc) {
        npcs.remove(npc.getData().getName());
    }

    public Collection<Npc> getAllNpcs() {
        return npcs.values();
    }

    /**
     * Only these fields and the x, y and z of the location are written, so yaw, pitch and other
     * NPC settings are lost on reload here, unlike FancyNPCs, which keeps the facing of a saved
     * NPC.
     */
    public void saveNpcs() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Npc npc : npcs.values()) {
            NpcData data = npc.getData();
            String path = "npcs." + data.getName();
            Location location = data.getLocation();
            yaml.set(path + ".display-name", data.getDisplayName());
            yaml.set(path + ".creator", String.valueOf(data.getCreator()));
            yaml.set(path + ".type", data.getType() == null ? null : data.getType().name());
            yaml.set(path + ".skin", data.getSkin());
            yaml.set(path + ".turn-to-player", data.isTurnToPlayer());
            yaml.set(path + ".world", location.getWorld().getName());
            yaml.set(path + ".x", location.getX());
            yaml.set(path + ".y", location.getY());
            yaml.set(path + ".z", location.getZ());
        }
        try {
            file.getParentFile().mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
