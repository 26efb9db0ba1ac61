package com.solvalio.endinv.network.payloads;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A packet of this mod: named by the path of its type, and handled where it arrives. */
public interface ModPacketPayload extends CustomPacketPayload {
    /** The path of {@link #type()}. */
    String id();

    void handle(ModPacketContext context);
}
