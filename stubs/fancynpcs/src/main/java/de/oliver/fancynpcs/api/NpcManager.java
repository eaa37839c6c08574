// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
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
