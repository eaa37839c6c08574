/*
 * Records which optional integration plugins are present and tells whether an entity belongs to an
 * external NPC provider. The owner calls checkHooks once after construction. Until then every
 * is...Hooked getter returns false, because the flags change only there. isExternalNPC ignores
 * those flags and checks the entity's own markers directly.
 */
package com.obritro.compatibility;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class CompatibilityManager {

    private final Plugin plugin;
    private boolean vaultHooked = false;
    private boolean citizensHooked = false;
    private boolean decentHologramsHooked = false;
    private boolean fancyNPCsHooked = false;

    public CompatibilityManager(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each flag depends only on whether the plugin manager knows a plugin of that exact name, so a
     * repeat call overwrites all four flags. A log line is written only for providers that were
     * found.
     */
    public void checkHooks() {
        vaultHooked = Bukkit.getPluginManager().getPlugin("Vault") != null;
        citizensHooked = Bukkit.getPluginManager().getPlugin("Citizens") != null;
        decentHologramsHooked = Bukkit.getPluginManager().getPlugin("DecentHolograms") != null;
        fancyNPCsHooked = Bukkit.getPluginManager().getPlugin("FancyNPCs") != null;

        if (vaultHooked) {
            plugin.getLogger().info("Successfully hooked into Vault Economy!");
        }
        if (citizensHooked) {
            plugin.getLogger().info("Citizens NPC provider detected.");
        }
        if (decentHologramsHooked) {
            plugin.getLogger().info("DecentHolograms provider detected.");
        }
        if (fancyNPCsHooked) {
            plugin.getLogger().info("FancyNPCs provider detected.");
        }
    }

    /**
     * Checks if a given entity is an NPC managed by Citizens or FancyNPCs
     */
    public boolean isExternalNPC(Entity entity) {
        // A null entity counts as not an NPC. Otherwise the Citizens metadata marker is tried
        // before the FancyNPCs string-typed persistent data key, and either one alone is enough.
        if (entity == null) return false;

        // Citizens NPC check
        if (entity.hasMetadata("NPC")) {
            return true;
        }

        // FancyNPCs check
        if (entity.getPersistentDataContainer().has(new NamespacedKey("fancynpcs", "npc"), PersistentDataType.STRING)) {
            return true;
        }

        return false;
    }

    public boolean isVaultHooked() {
        return vaultHooked;
    }

    public boolean isCitizensHooked() {
        return citizensHooked;
    }

    public boolean isDecentHologramsHooked() {
        return decentHologramsHooked;
    }

    public boolean isFancyNPCsHooked() {
        return fancyNPCsHooked;
    }
}
