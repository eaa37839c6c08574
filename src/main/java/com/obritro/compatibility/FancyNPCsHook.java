package com.obritro.compatibility;

import com.obritro.model.Shop;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

/**
 * FancyNPCs Compatibility Hook
 * <p>
 * Uses reflection to avoid a hard compile-time dependency on fancynpcs.
 * If FancyNPCs is not loaded, this class is a no-op.
 */
public class FancyNPCsHook {

    /**
     * Set once, when this class is first loaded. If the FancyNPCs API class cannot be found then,
     * every method returns without doing anything.
     */
    private static boolean isEnabled = false;

    static {
        try {
            Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
            isEnabled = true;
        } catch (ClassNotFoundException e) {
            isEnabled = false;
        }
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static void spawnNPC(Shop shop) {
        if (!isEnabled) return;
        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
            Object pluginInstance = pluginClass.getMethod("get").invoke(null);
            Object npcManager = pluginClass.getMethod("getNpcManager").invoke(pluginInstance);

            // Cleanup any existing NPC first
            removeNPC(shop);

            // This name must be derived exactly as in removeNPC and the interaction listener,
            // because all three look NPCs up by it. It is the shop UUID, so shops sharing a title
            // never share an NPC.
            String npcName = shop.getUuid().toString();

            // Create NpcData
            Class<?> npcDataClass = Class.forName("de.oliver.fancynpcs.api.NpcData");
            // The NPC name is the shop UUID, while the display name below keeps the colored title.
            Object npcData = npcDataClass
                    .getConstructor(String.class, UUID.class, Location.class)
                    .newInstance(npcName, shop.getOwnerUuid(), shop.getLocation());

            // Set Display Name
            npcDataClass.getMethod("setDisplayName", String.class).invoke(npcData, shop.getTitle());

            // Set Type
            npcDataClass.getMethod("setType", EntityType.class).invoke(npcData, EntityType.PLAYER);

            // Turn towards players when AI is enabled
            try {
                // Tries two setter names. If neither exists, the NPC keeps its default facing
                // behaviour and no error is raised.
                npcDataClass.getMethod("setTurnToPlayer", boolean.class).invoke(npcData, shop.isAiEnabled());
            } catch (Exception ignored) {
                try {
                    npcDataClass.getMethod("setLookAtPlayer", boolean.class).invoke(npcData, shop.isAiEnabled());
                } catch (Exception ignored2) {
                }
            }

            // Set custom skin name if profession is defined
            if (shop.getProfession() != null && !shop.getProfession().isEmpty()) {
                // The profession string is passed straight through as the skin name.
                npcDataClass.getMethod("setSkin", String.class).invoke(npcData, shop.getProfession());
            }

            // Create Npc instance
            Object npcAdapter = pluginClass.getMethod("getNpcAdapter").invoke(pluginInstance);

            // The adapter is called through Function.apply, so it must take NpcData and return an
            // Npc.
            Method applyMethod = Function.class.getMethod("apply", Object.class);

            Object npc = applyMethod.invoke(npcAdapter, npcData);

            // Register and create NPC
            Class<?> npcInterface = Class.forName("de.oliver.fancynpcs.api.Npc");
            // Steps run in this order: register with the manager, build the entity, then show it
            // to all players.
            npcManager.getClass().getMethod("registerNpc", npcInterface).invoke(npcManager, npc);
            npc.getClass().getMethod("create").invoke(npc);
            npc.getClass().getMethod("spawnForAll").invoke(npc);

            // Persist NPC data
            forceSave(pluginInstance, npcManager);

        } catch (Exception e) {
            // A reflective failure is only printed. The shop stays valid, just without an NPC.
            e.printStackTrace();
        }
    }

    public static void removeNPC(Shop shop) {
        if (!isEnabled) return;
        try {
            Class<?> pluginClass = Class.forName("de.oliver.fancynpcs.api.FancyNpcsPlugin");
            Object pluginInstance = pluginClass.getMethod("get").invoke(null);
            Object npcManager = pluginClass.getMethod("getNpcManager").invoke(pluginInstance);

            // Get NPC instance from manager, by the shop UUID that spawnNPC names it with
            Method getNpcMethod = npcManager.getClass().getMethod("getNpc", String.class);
            Object npc = getNpcMethod.invoke(npcManager, shop.getUuid().toString());

            if (npc != null) {
                // Unregister NPC from the manager
                Class<?> npcInterface = Class.forName("de.oliver.fancynpcs.api.Npc");
                // Unregisters first. A despawn failure is swallowed so that the save below still
                // runs.
                npcManager.getClass().getMethod("removeNpc", npcInterface).invoke(npcManager, npc);

                // Despawn the NPC for everyone
                try {
                    npc.getClass().getMethod("removeForAll").invoke(npc);
                } catch (Exception ignored) {
                }

                forceSave(pluginInstance, npcManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Best-effort persistence. Calls the first declared method whose name contains "save",
     * checking in this order: manager no-arg, plugin taking one boolean (passed true), plugin
     * no-arg. Inherited methods are not scanned. Reflection gives no fixed method order, so when
     * several match, which one runs is not fixed. All failures are ignored.
     */
    private static void forceSave(Object pluginInstance, Object npcManager) {
        try {
            // Look up any save-like method by name, since it is not part of a fixed API
            boolean saved = false;

            // 1. Scan the npc manager for a no-arg save method
            for (Method m : npcManager.getClass().getDeclaredMethods()) {
                if (m.getName().toLowerCase().contains("save") && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    m.invoke(npcManager);
                    saved = true;
                    break;
                }
            }

            // 2. Scan fallback to plugin implementation
            if (!saved) {
                for (Method m : pluginInstance.getClass().getDeclaredMethods()) {
                    if (m.getName().toLowerCase().contains("save") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == boolean.class) {
                        m.setAccessible(true);
                        m.invoke(pluginInstance, true);
                        saved = true;
                        break;
                    }
                }
            }

            // 3. Scan fallback to plugin implementation 0-arg
            if (!saved) {
                for (Method m : pluginInstance.getClass().getDeclaredMethods()) {
                    if (m.getName().toLowerCase().contains("save") && m.getParameterCount() == 0) {
                        m.setAccessible(true);
                        m.invoke(pluginInstance);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
