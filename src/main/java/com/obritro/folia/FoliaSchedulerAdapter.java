/*
 * Maps each SchedulerAdapter call onto one of Folia's schedulers and registers every task under
 * the plugin passed in; runAsync and runDelayed wrap the Runnable because those methods take a
 * Consumer of the scheduled task.
 */
package com.obritro.folia;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Uses the async, global-region and region schedulers that Folia provides and Paper ships too.
 */
public class FoliaSchedulerAdapter implements SchedulerAdapter {
    private final Plugin plugin;

    public FoliaSchedulerAdapter(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runAsync(Runnable runnable) {
        Bukkit.getAsyncScheduler().runNow(plugin, task -> runnable.run());
    }

    @Override
    public void runGlobal(Runnable runnable) {
        Bukkit.getGlobalRegionScheduler().execute(plugin, runnable);
    }

    @Override
    public void runAtLocation(Location location, Runnable runnable) {
        // The task runs on the thread that owns the region holding that location, which can differ
        // from the global region's thread.
        Bukkit.getRegionScheduler().execute(plugin, location, runnable);
    }

    @Override
    public void runDelayed(Runnable runnable, long ticks) {
        // Ticks count on the global region; 20 ticks is about one second at full speed.
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> runnable.run(), ticks);
    }
}
