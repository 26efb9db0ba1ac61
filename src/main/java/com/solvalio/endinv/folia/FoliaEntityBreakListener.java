package com.solvalio.endinv.folia;

import com.solvalio.endinv.autopick.EntityBreakCapture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;

import org.bukkit.craftbukkit.damage.CraftDamageSource;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

/**
 * Folia-branch entity-breakage attribution. Each handler marks the broken entity's handle with a timed entry that
 * keeps the event's damage source, so the drops it spawns can be absorbed when they appear:
 *
 * <ul>
 *   <li>{@link VehicleDestroyEvent} on vehicles,
 *   <li>{@link HangingBreakByEntityEvent} on hanging entities,
 *   <li>{@link EntityDamageEvent} on item frames and armor stands.
 * </ul>
 *
 * The mark handlers run at MONITOR priority and skip cancelled events, so a cancelled break leaves no mark.
 */
public final class FoliaEntityBreakListener implements Listener {

    private static void mark(Entity broken, DamageSource source) {
        // Only a CraftDamageSource exposes the server-side source, so breaks with any other
        // DamageSource leave no mark.
        if (!(source instanceof CraftDamageSource craft)) {
            return;
        }
        EntityBreakCapture.markTimed(((CraftEntity) broken).getHandle(), craft.getHandle());
    }

    /**
     * MONITOR runs after every other priority, so the mark reflects the final cancel state.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVehicleDestroy(VehicleDestroyEvent event) {
        mark(event.getVehicle(), event.getDamageSource());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent event) {
        mark(event.getEntity(), event.getDamageSource());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFrameOrStandDamage(EntityDamageEvent event) {
        // Other entity types are never marked from damage events, only from the vehicle and
        // hanging handlers.
        if (event.getEntity() instanceof ItemFrame || event.getEntity() instanceof ArmorStand) {
            mark(event.getEntity(), event.getDamageSource());
        }
    }

    /** Cancels the spawn of a drop that a pending timed mark absorbs. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        // HIGH lets MONITOR listeners see the cancelled spawn. A spawn already cancelled is
        // skipped and consumes no mark.
        ItemEntity drop = ((CraftItem) event.getEntity()).getHandle();
        // Drops outside a ServerLevel are never absorbed.
        if (drop.level() instanceof ServerLevel level && EntityBreakCapture.absorbTimedSpawn(level, drop)) {
            event.setCancelled(true);
        }
    }
}
