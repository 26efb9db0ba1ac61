// Stand-in for Bukkit's HangingBreakByEntityEvent: a hanging entity is broken by an entity, and by what; a listener may cancel it.
package org.bukkit.event.hanging;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingBreakByEntityEvent extends Event implements Cancellable {
    private final Hanging entity;
    private final DamageSource source;
    private boolean cancelled;

    public HangingBreakByEntityEvent(Hanging entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public Hanging getEntity() { return entity; }
    public DamageSource getDamageSource() { return source; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
