// Stand-in for the Paper server (a plain host for plugins, not a game), written for ObriTro's tests and runs.
package standin.server;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * One main thread, a tick every 50 ms, runs every sync, global, region and entity task and the
 * console; async tasks run on a pool. Paper's and Folia's scheduler interfaces both land here.
 */
class Scheduler implements BukkitScheduler, AsyncScheduler, GlobalRegionScheduler, RegionScheduler {
    final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Logger logger;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    /** A task on one of the executors; Paper's and Folia's task interfaces differ in cancel(). */
    abstract class Job {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        Future<?> future;

        Job(Plugin owner) {
            this.owner = owner;
        }

        Runnable wrap(Runnable r) {
            return () -> {
                // A disabled plugin's task stays scheduled and is skipped when due, so its
                // isCancelled stays false, whereas Paper cancels such tasks on disable.
                if (owner != null && !owner.isEnabled()) return;
                try {
                    r.run();
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Task #" + id + " threw an exception", t);
                }
            };
        }

    }

    final class Task extends Job implements BukkitTask {
        Task(Plugin owner) {
            super(owner);
        }

        @Override public boolean isCancelled() { return future.isCancelled(); }
        @Override public void cancel() { future.cancel(false); }
    }

    final class FoliaTask extends Job implements ScheduledTask {
        FoliaTask(Plugin owner) {
            super(owner);
        }


        @Override
        public CancelledState cancel() {
            // Any failed cancel reports ALREADY_EXECUTED here, whereas Folia reports
            // CANCELLED_ALREADY for a second cancel and RUNNING for a task in progress.
            return future.cancel(false) ? CancelledState.CANCELLED_BY_CALLER : CancelledState.ALREADY_EXECUTED;
        }
    }

    private <T extends Job> T later(T task, Runnable r, long ticks) {
        task.future = main.schedule(task.wrap(r), Math.max(ticks, 0) * 50, TimeUnit.MILLISECONDS);
        return task;
    }

    private Task later(Plugin plugin, Runnable r, long ticks) {
        return later(new Task(plugin), r, ticks);
    }

    private ScheduledTask consume(Plugin plugin, Consumer<ScheduledTask> c, long ticks) {
        FoliaTask task = new FoliaTask(plugin);
        return later(task, () -> c.accept(task), ticks);
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return later(plugin, task, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return later(plugin, task, delay); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable r) {
        Task task = new Task(plugin);
        task.future = async.submit(task.wrap(r));
        return task;
    }

    @Override
    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> c) {
        FoliaTask task = new FoliaTask(plugin);
        task.future = async.submit(task.wrap(() -> c.accept(task)));
        return task;
    }

    @Override public void execute(Plugin plugin, Runnable run) { later(plugin, run, 0); }
    @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay) { return consume(plugin, task, delay); }
    /**
     * The location is ignored and the task runs on the one main thread, unlike Folia, which runs
     * it on the thread that owns that region.
     */
    @Override public void execute(Plugin plugin, Location location, Runnable run) { later(plugin, run, 0); }
}
