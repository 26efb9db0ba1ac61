/*
 * Carries a client's request for the Storage Tag slot as one Mode. On the server, handle runs the
 * matching StorageTagSlot action and always answers with a StorageTagPayload that holds the
 * resulting State plus the current recipe text, so the client's view refreshes even when the
 * action fails.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client request for the Storage Tag slot: query its state, take one tag, or place the Storage
 * Tag recipe. The server answers with a {@link StorageTagPayload}.
 */
public record StorageTagRequestPayload(Mode mode) implements ModPacketPayload {
    /**
     * writeEnum sends the ordinal, so reordering these constants changes what existing clients'
     * bytes mean.
     */
    public enum Mode { STATE, TAKE, PLACE }
    public static final CustomPacketPayload.Type<StorageTagRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("storage_tag_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageTagRequestPayload> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeEnum(p.mode), b -> new StorageTagRequestPayload(b.readEnum(Mode.class)));

    @Override
    public String id() {
        return "storage_tag_request";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    @Override
    public void handle(ModPacketContext context) {
        // Only the server acts on a request. A client-side receipt is ignored.
        if (!(context.player() instanceof ServerPlayer player)) return;
        // STATE passes an empty message, so an unavailable Workshop is reported with state's own
        // "No Workshop selected" text.
        var result = switch (mode) {
            case STATE -> StorageTagSlot.state(player, "");
            case TAKE -> StorageTagSlot.take(player);
            case PLACE -> StorageTagSlot.place(player);
        };
        ModInfo.getPacketDistributor().sendToPlayer(player,
                new StorageTagPayload(result.count(), result.canTake(), result.message(),
                        StorageTagSlot.recipeText(player)));
    }
}
