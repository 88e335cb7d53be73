// Stand-in for the Paper server's scheduler: main-thread tasks run when the server ticks, async ones on a worker thread.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Scheduler implements BukkitScheduler {

    private static class Timed extends BukkitTask {
        final Runnable runnable;
        final long period;
        long due;

        Timed(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Timed> tasks = new ArrayList<>();
    private final ExecutorService worker = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server worker");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger running = new AtomicInteger();
    private long tick;

    private synchronized BukkitTask add(Runnable runnable, long delay, long period) {
        Timed task = new Timed(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(task, delay, Math.max(1, period)); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.incrementAndGet();
        worker.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
        // The plug-in argument is ignored and the returned task is tied to nothing, so cancelling
        // it stops no work, where Bukkit rejects a null plug-in and lets an async task be
        // cancelled.
        return new BukkitTask();
    }

    /** One server tick: runs, in the order they were scheduled, the tasks that are due. */
    public void tick() {
        List<Timed> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Timed t : tasks) if (t.due <= tick) due.add(t);
        }
        for (Timed t : due) {
            if (!t.isCancelled()) t.runnable.run();
            synchronized (this) {
                if (t.period > 0 && !t.isCancelled()) t.due += t.period; else tasks.remove(t);
            }
        }
    }

    /** Waits until no async task is running, at most ten seconds. */
    public void awaitAsync() throws InterruptedException {
        for (int i = 0; i < 1000 && running.get() > 0; i++) Thread.sleep(10);
    }
}
