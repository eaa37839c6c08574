// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {
    void execute(Plugin plugin, Location location, Runnable run);
    ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task);
    ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks);
}
