// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api;

import java.util.function.Function;

/**
 * The API entry point. The stand-in plugin creates the one instance when it is enabled.
 */
public class FancyNpcsPlugin {
    private static FancyNpcsPlugin instance;
    private final NpcManager npcManager;

    public FancyNpcsPlugin(NpcManager npcManager) {
        this.npcManager = npcManager;
        instance = this;
    }

    public static FancyNpcsPlugin get() {
        return instance;
    }

    public NpcManager getNpcManager() {
        return npcManager;
    }

    public Function<NpcData, Npc> getNpcAdapter() {
        return Npc::new;
    }
}
