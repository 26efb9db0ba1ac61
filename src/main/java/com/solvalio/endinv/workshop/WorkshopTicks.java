/*
 * Runs the workshop's per-player updaters in a fixed order and records their elapsed time against
 * the current server tick in WorkshopLoad, even if one throws. sweep runs the server-wide passes,
 * and playerLeft clears a departing player's transfer history.
 */
package com.solvalio.endinv.workshop;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WorkshopTicks {
    private WorkshopTicks() {
    }

    public static void tick(ServerPlayer player) {
        int serverTick = player.level().getServer().getTickCount();

        long start = System.nanoTime();
        try {
            InventoryDeltas.tick(player);
            TransferHistory.tick(player);
            StockAlerts.tick(player);
        } finally {
            WorkshopLoad.record(serverTick, System.nanoTime() - start);
        }

    }

    public static void sweep(MinecraftServer server) {
        StockAlerts.sweep(server);
        InventoryDeltas.sweep(server);
        TransferHistory.sweep(server);
    }

    public static void playerLeft(UUID player) {
        TransferHistory.playerLeft(player);
    }
}
