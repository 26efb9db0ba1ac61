/*
 * Implements the common PacketDistributor on Fabric's play networking. Sends go straight to
 * ServerPlayNetworking or ClientPlayNetworking. The two accepts checks ask Fabric whether the
 * other side has declared a receiver for a payload type.
 */
package com.solvalio.endinv;

import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.PacketDistributor;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The mod's payloads over Fabric's play networking. */
public final class FabricPacketDistributor implements PacketDistributor {
    @Override
    public void sendToPlayer(ServerPlayer player, ModPacketPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(ModPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    @Override
    public boolean clientAccepts(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // True when the player's client has declared that it can receive this payload type.
        return ServerPlayNetworking.canSend(player, type);
    }

    @Override
    public boolean serverAccepts(CustomPacketPayload.Type<?> type) {
        // True when the server has declared that it can receive this payload type.
        return ClientPlayNetworking.canSend(type);
    }
}
