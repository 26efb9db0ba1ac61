package com.solvalio.endinv.network.payloads;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends this mod's payloads over the loader's networking. */
public interface PacketDistributor {
    void sendToPlayer(ServerPlayer player, ModPacketPayload payload);

    void sendToServer(ModPacketPayload payload);

    /** Whether the player's client takes this payload type; a client without the mod takes none. */
    boolean clientAccepts(ServerPlayer player, CustomPacketPayload.Type<?> type);

    /** Whether the server has registered this payload type; a server without it never receives it. */
    boolean serverAccepts(CustomPacketPayload.Type<?> type);
}
