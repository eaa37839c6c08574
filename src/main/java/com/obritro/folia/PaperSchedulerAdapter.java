/*
 * Implements SchedulerAdapter on the single-threaded BukkitScheduler and registers every task
 * under the plugin passed in.
 */
package com.obritro.folia;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Uses BukkitScheduler. Everything but runAsync runs on the main thread, so the location is not
 * needed.
 */
public class PaperSchedulerAdapter implements SchedulerAdapter {
    private final Plugin plugin;

    public PaperSchedulerAdapter(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void runAsync(Runnable runnable) {
        // Runs on a worker thread, so the task should not touch world or entity state.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
    }

    @Override
    public void runGlobal(Runnable runnable) {
        Bukkit.getScheduler().runTask(plugin, runnable);
    }

    @Override
    public void runAtLocation(Location location, Runnable runnable) {
        // All regions share the main thread here, so this makes the same call as runGlobal.
        Bukkit.getScheduler().runTask(plugin, runnable);
    }

    @Override
    public void runDelayed(Runnable runnable, long ticks) {
        // runTaskLater counts main-thread ticks, so 40 ticks runs the task about two seconds later
        // at 20 ticks per second.
        Bukkit.getScheduler().runTaskLater(plugin, runnable, ticks);
    }
}
