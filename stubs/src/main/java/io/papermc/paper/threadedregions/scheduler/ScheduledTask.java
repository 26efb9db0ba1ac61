// Stand-in for Folia's ScheduledTask: a task on a scheduler, which can be cancelled.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
