// Stand-in for Bukkit's ItemSpawnEvent: a dropped item is about to appear in the world; a listener
// may cancel it.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ItemSpawnEvent extends Event implements Cancellable {
    private final Item item;
    private boolean cancelled;

    public ItemSpawnEvent(Item item) { this.item = item; }

    public Item getEntity() { return item; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
