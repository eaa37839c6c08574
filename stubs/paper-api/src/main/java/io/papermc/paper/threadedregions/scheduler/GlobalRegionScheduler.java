// Stand-in for Paper 1.21.1's API (see stubs/README in the project README): written from ObriTro's calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {
    void execute(Plugin plugin, Runnable run);
    ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task);
    ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks);
    void cancelTasks(Plugin plugin);
}
