// Stand-in for Bukkit's VehicleDestroyEvent: a vehicle is destroyed, and by what; a listener may cancel it.
package org.bukkit.event.vehicle;

import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleDestroyEvent extends Event implements Cancellable {
    private final Vehicle entity;
    private final DamageSource source;
    private boolean cancelled;

    public VehicleDestroyEvent(Vehicle entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public Vehicle getVehicle() { return entity; }
    public DamageSource getDamageSource() { return source; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
