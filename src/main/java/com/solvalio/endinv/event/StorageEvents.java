/*
 * Hooks the storage code into Fabric server events: the index loads when the server starts, and it
 * unloads and transfer history is flushed when the server stops. The tracker runs at the end of
 * every tick, and block use is intercepted. Each call to register adds these listeners again.
 */
package com.solvalio.endinv.event;

import com.solvalio.endinv.storage.StorageIndex;
import com.solvalio.endinv.storage.StorageTracker;
import com.solvalio.endinv.workshop.TransferHistory;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

public final class StorageEvents {
    private StorageEvents() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(StorageIndex::load);
        ServerLifecycleEvents.SERVER_STOPPING.register(StorageIndex::unload);
        ServerLifecycleEvents.SERVER_STOPPING.register(TransferHistory::flushAll);
        ServerTickEvents.END_SERVER_TICK.register(StorageTracker::tick);

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!StorageTracker.shouldIntercept(player, hand, level, hit.getBlockPos()))
                return InteractionResult.PASS;
            // Only a server player is recorded; any other player still gets SUCCESS, so the use is
            // consumed there too.
            if (player instanceof ServerPlayer sp)
                StorageTracker.onUseBlock(sp, hand, hit.getBlockPos());
            // Vanilla block interaction and item use are skipped.
            return InteractionResult.SUCCESS;
        });
    }
}
