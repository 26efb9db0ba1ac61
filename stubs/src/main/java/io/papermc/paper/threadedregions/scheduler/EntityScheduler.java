// Stand-in for Folia's EntityScheduler: tasks that run with an entity, at its next tick; a task of
// an entity removed before then runs its retired callback instead, if it has one.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private record Task(Consumer<ScheduledTask> task, Runnable retired, boolean[] cancelled) implements ScheduledTask {
        @Override public void cancel() { cancelled[0] = true; }
    }

    private final List<Task> tasks = new ArrayList<>();

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        Task scheduled = new Task(task, retired, new boolean[1]);
        tasks.add(scheduled);
        return scheduled;
    }

    /** The entity's tick: what was scheduled runs, or retires when the entity is gone. */
    public void tick(boolean removed) {
        List<Task> due = List.copyOf(tasks);
        tasks.clear();
        for (Task task : due) {
            if (task.cancelled()[0]) continue;
            if (!removed) task.task().accept(task);
            else if (task.retired() != null) task.retired().run();
        }
    }
}
