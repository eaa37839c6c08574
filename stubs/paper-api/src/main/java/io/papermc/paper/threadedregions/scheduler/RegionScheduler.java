// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {
    void execute(Plugin plugin, Location location, Runnable run);
}
