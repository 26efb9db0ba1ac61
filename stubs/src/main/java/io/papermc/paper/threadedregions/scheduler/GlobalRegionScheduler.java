// Stand-in for Folia's GlobalRegionScheduler: tasks on the server's global region, run at the end of
// a server tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {
    private final class Repeating implements ScheduledTask {
        final Consumer<ScheduledTask> task;
        final long period;
        long due;
        boolean cancelled;

        Repeating(Consumer<ScheduledTask> task, long due, long period) {
            this.task = task;
            this.due = due;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    private final List<Repeating> tasks = new ArrayList<>();
    private long tick;

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        Repeating repeating = new Repeating(task, tick + initialDelayTicks, periodTicks);
        tasks.add(repeating);
        return repeating;
    }

    /** One server tick: the tasks that are due run. */
    public void tick() {
        tick++;
        tasks.removeIf(t -> t.cancelled);
        for (Repeating task : List.copyOf(tasks)) {
            if (task.cancelled || task.due > tick) continue;
            task.task.accept(task);
            task.due = tick + task.period;
        }
    }
}
