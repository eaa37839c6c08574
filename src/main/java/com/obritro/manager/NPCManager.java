/*
 * Spawns and removes the entity that stands in for a shop. spawnNPC picks a wandering trader or a
 * villager from the shop's NPC type and makes it persistent, named from the shop title,
 * invulnerable and unable to walk. It then tags the entity's persistent data with the shop UUID
 * under the key built in the constructor. Other code reads that key through getShopKey to map an
 * entity back to its shop.
 */
package com.obritro.manager;

import com.obritro.model.Shop;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class NPCManager {
    private final Plugin plugin;
    /**
     * Namespaced to the plugin with a fixed name, so the same key is built on every run and tags
     * written earlier can still be read. The stored value is the shop UUID in string form.
     */
    private final NamespacedKey shopKey;

    public NPCManager(Plugin plugin) {
        this.plugin = plugin;
        this.shopKey = new NamespacedKey(plugin, "shop_uuid");
    }

    public NamespacedKey getShopKey() {
        return shopKey;
    }

    /**
     * Returns null when the shop has no location or world, or when no entity comes back from the
     * spawn. Otherwise it returns the configured entity, already present in the world.
     */
    public Entity spawnNPC(Shop shop) {
        Location loc = shop.getLocation();
        if (loc == null || loc.getWorld() == null)
            return null;

        org.bukkit.World world = loc.getWorld();
        Entity entity;

        // Any NPC type other than WANDERING_TRADER (compared ignoring case), including null,
        // produces a villager.
        if ("WANDERING_TRADER".equalsIgnoreCase(shop.getNpcType())) {
            entity = world.spawn(loc, org.bukkit.entity.WanderingTrader.class, false, null);
        } else {
            // The callback runs before the villager is added to the world, so it never appears
            // with a default profession or type.
            entity = world.spawn(loc, org.bukkit.entity.Villager.class, false, v -> {
                try {
                    // A profession "Librarian" becomes the key minecraft:librarian. An unknown key
                    // falls back to NONE. A null profession, or text that is not a valid key,
                    // throws and reaches the same fallback in the catch.
                    org.bukkit.NamespacedKey profKey = org.bukkit.NamespacedKey
                            .minecraft(shop.getProfession().toLowerCase());
                    org.bukkit.entity.Villager.Profession prof = org.bukkit.Registry.VILLAGER_PROFESSION
                            .get(profKey);
                    if (prof != null)
                        v.setProfession(prof);
                    else
                        v.setProfession(org.bukkit.entity.Villager.Profession.NONE);
                } catch (Exception e) {
                    v.setProfession(org.bukkit.entity.Villager.Profession.NONE);
                }
                try {
                    // Same scheme for the villager type: an unknown, null or invalid biome type
                    // falls back to PLAINS.
                    org.bukkit.NamespacedKey typeKey = org.bukkit.NamespacedKey
                            .minecraft(shop.getBiomeType().toLowerCase());
                    org.bukkit.entity.Villager.Type type = org.bukkit.Registry.VILLAGER_TYPE.get(typeKey);
                    if (type != null)
                        v.setVillagerType(type);
                    else
                        v.setVillagerType(org.bukkit.entity.Villager.Type.PLAINS);
                } catch (Exception e) {
                    v.setVillagerType(org.bukkit.entity.Villager.Type.PLAINS);
                }
                // Every villager starts at level 1 with 1 experience, whatever the shop settings
                // are.
                v.setVillagerLevel(1);
                v.setVillagerExperience(1);
            });
        }

        if (entity == null)
            return null;

        entity.setPersistent(true);
        // The name is shown only for a non-empty title. The title passes through
        // ColorUtil.toMiniMessage before MiniMessage parses it.
        entity.setCustomNameVisible(shop.getTitle() != null && !shop.getTitle().isEmpty());
        if (shop.getTitle() != null && !shop.getTitle().isEmpty()) {
            entity.customName(net.kyori.adventure.text.minimessage.MiniMessage.miniMessage()
                    .deserialize(com.obritro.util.ColorUtil.toMiniMessage(shop.getTitle())));
        }

        if (entity instanceof org.bukkit.entity.LivingEntity living) {
            // Both spawnable kinds are living entities, so this block always runs for them. AI
            // follows the shop flag, while the remaining settings stop damage, despawning at a
            // distance, pushing and item pickup.
            living.setAI(shop.isAiEnabled());
            living.setInvulnerable(true);
            living.setRemoveWhenFarAway(false);
            living.setCollidable(false);
            living.setCanPickupItems(false);

            // Look up attributes by key; missing ones are skipped
            org.bukkit.attribute.Attribute speedAttr = org.bukkit.Registry.ATTRIBUTE
                    .get(org.bukkit.NamespacedKey.minecraft("generic.movement_speed"));
            // A base speed of 0 keeps the entity in place even when AI is on. Knockback resistance
            // 1.0 stops hits from moving it.
            if (speedAttr != null) {
                org.bukkit.attribute.AttributeInstance speed = living.getAttribute(speedAttr);
                if (speed != null)
                    speed.setBaseValue(0.0);
            }

            org.bukkit.attribute.Attribute knockbackAttr = org.bukkit.Registry.ATTRIBUTE
                    .get(org.bukkit.NamespacedKey.minecraft("generic.knockback_resistance"));
            if (knockbackAttr != null) {
                org.bukkit.attribute.AttributeInstance knockback = living.getAttribute(knockbackAttr);
                if (knockback != null)
                    knockback.setBaseValue(1.0);
            }
        }

        // setAdult followed by the age lock keeps the entity an adult, so it never spawns or stays
        // a baby.
        if (entity instanceof org.bukkit.entity.Ageable ageable) {
            ageable.setAdult();
            if (ageable instanceof org.bukkit.entity.Breedable breedable) breedable.setAgeLock(true);
        }

        // The tag is written last and requires a non-null shop UUID.
        entity.getPersistentDataContainer().set(shopKey,
                org.bukkit.persistence.PersistentDataType.STRING, shop.getUuid().toString());

        return entity;
    }

    /**
     * Null or already invalid entities are ignored, so calling this twice is harmless.
     */
    public void despawnNPC(Entity entity) {
        if (entity != null && entity.isValid()) {
            entity.remove();
        }
    }
}
