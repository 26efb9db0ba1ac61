// Stand-in for Bukkit's Entity: an entity as plugins see it, with its persistent data and Folia's
// scheduler for it.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    PersistentDataContainer getPersistentDataContainer();
    EntityScheduler getScheduler();
}
