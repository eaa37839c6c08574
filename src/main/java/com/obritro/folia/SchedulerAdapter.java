package com.obritro.folia;

import org.bukkit.Location;

/**
 * The one scheduling surface the plugin uses, so the same code runs on Folia's region schedulers
 * and on Paper's single main thread.
 */
public interface SchedulerAdapter {

    void runAsync(Runnable runnable);

    void runGlobal(Runnable runnable);

    /**
     * Runs on the thread that owns the location's region (the main thread on Paper).
     */
    void runAtLocation(Location location, Runnable runnable);

    void runDelayed(Runnable runnable, long ticks);
}
