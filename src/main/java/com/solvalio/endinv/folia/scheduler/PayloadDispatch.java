/*
 * Hands a mod packet payload to the player's Folia entity scheduler, so its handler runs in that
 * player's scheduling context, wrapped in PlayerSettlement.track.
 */
package com.solvalio.endinv.folia.scheduler;

import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.workshop.PlayerSettlement;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.plugin.Plugin;

/** Runs a payload's handler on the player's entity scheduler, tracked by PlayerSettlement. */
public final class PayloadDispatch {

    private PayloadDispatch() {
    }

    public static void dispatch(Plugin plugin, ServerPlayer serverPlayer, ModPacketPayload payload) {
        CraftPlayer craftPlayer = serverPlayer.getBukkitEntity();
        // The retired callback is null, so nothing runs in place of the task if the player is gone
        // first; the handler's supplier returns this same ServerPlayer.
        craftPlayer.getScheduler().run(plugin, task -> PlayerSettlement.track(serverPlayer,
                () -> payload.handle(() -> serverPlayer)), null);
    }
}
