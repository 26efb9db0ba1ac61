package com.solvalio.endinv.storage;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * A client's request about tracked containers: the index it may see, or who may see the container
 * at a position (its owner or an admin only). The reply is always the player's visible index.
 */
public record StorageRequestPayload(Action action, ResourceKey<Level> dimension, BlockPos pos) implements ModPacketPayload {
    /** INDEX only asks; the others set the container's visibility and then answer. */
    public enum Action { INDEX, VISIBILITY_OWNER, VISIBILITY_TEAM, VISIBILITY_PUBLIC }

    public static final Type<StorageRequestPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("storage_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageRequestPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeEnum(p.action); b.writeUtf(p.dimension.identifier().toString(), 256); b.writeBlockPos(p.pos); },
            b -> new StorageRequestPayload(b.readEnum(Action.class), ResourceKey.create(Registries.DIMENSION, Identifier.parse(b.readUtf(256))),
                    b.readBlockPos()));

    public static StorageIndexPayload answer(ServerPlayer player, StorageRequestPayload request) {
        String message = request.action == Action.INDEX ? "" : StorageTracker.setVisibility(player,
                new StorageIndex.Key(request.dimension, request.pos),
                TrackedContainer.Visibility.valueOf(request.action.name().substring("VISIBILITY_".length())));
        return new StorageIndexPayload(StorageTracker.visibleIndex(player), message);
    }

    @Override
    public String id() {
        return "storage_request";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (context.player() instanceof ServerPlayer player) ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, this));
    }
}
