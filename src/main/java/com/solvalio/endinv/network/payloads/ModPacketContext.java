package com.solvalio.endinv.network.payloads;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the sending server player on the server, the local player on a client. */
@FunctionalInterface
public interface ModPacketContext {
    Player player();
}
