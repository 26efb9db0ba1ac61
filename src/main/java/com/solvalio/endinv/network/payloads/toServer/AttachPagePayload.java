package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.mojang.logging.LogUtils;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Tells the server that the client attached its storage panel to the open container menu
 * {@code containerId}, so that the player's transfers in that menu act on their current storage
 * until it closes. An id that is not the open menu's is refused.
 */
public record AttachPagePayload(int containerId) implements ModPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final CustomPacketPayload.Type<AttachPagePayload> TYPE = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("attach_page"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AttachPagePayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeVarInt(p.containerId), b -> new AttachPagePayload(b.readVarInt()));

    @Override
    public String id() {
        return "attach_page";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (context.player() instanceof ServerPlayer player && !ServerLevelEndInv.attach(player, containerId))
            LOGGER.warn("Page attachment from {} refused: container {} is not open or its storage is not viewable",
                    player.getName().getString(), containerId);
    }
}
