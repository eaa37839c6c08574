// Stand-in for the FancyNPCs API, written for ObriTro's tests and runs.
package de.oliver.fancynpcs.api;

/**
 * An NPC without an entity: it only remembers whether it is shown.
 */
public class Npc {
    private final NpcData data;
    private boolean shown;

    public Npc(NpcData data) {
        this.data = data;
    }

    public NpcData getData() {
        return data;
    }

    public void create() {
        // Nothing to build: the stand-in has no entity.
    }

    public void spawnForAll() {
        shown = true;
    }

    public void removeForAll() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
