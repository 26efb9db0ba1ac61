/*
 * Client request for one page of Workshop history, given a cursor and an optional storage UUID. On
 * the server, handle replies with the WorkshopHistoryPayload built by answer. Non-admins get a
 * refusal; otherwise WorkshopOperations.history is asked for PAGE_SIZE entries, and an empty
 * result becomes a busy-or-not-loaded refusal. The cursor must be non-negative, which is checked
 * both when decoding and in the constructor.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopHistoryRequestPayload(long before, Optional<UUID> storage) implements ModPacketPayload {

    public static final Type<WorkshopHistoryRequestPayload> TYPE =
            new Type<>(AbstractModInitializer.withModLocation("workshop_history_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopHistoryRequestPayload> STREAM_CODEC =
            StreamCodec.of((RegistryFriendlyByteBuf b, WorkshopHistoryRequestPayload p) -> {
                // The cursor travels as a VarLong; the decoder rejects a negative value itself, so
                // bad wire data fails with a DecoderException rather than the constructor's
                // IllegalArgumentException.
                b.writeVarLong(p.before);
                b.writeBoolean(p.storage.isPresent());
                p.storage.ifPresent(b::writeUUID);
            }, (RegistryFriendlyByteBuf b) -> {
                long before = b.readVarLong();
                if (before < 0) {
                    throw new DecoderException("Invalid history cursor");
                }
                // The storage presence flag is read first, and a UUID follows only when it is
                // true.
                return new WorkshopHistoryRequestPayload(before, b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty());
            });

    public WorkshopHistoryRequestPayload {
        if (before < 0) {
            throw new IllegalArgumentException("Invalid history cursor");
        }
        Objects.requireNonNull(storage);
    }

    /** Admin-only read of the Workshop history, 16 records per page. */
    public static WorkshopHistoryPayload answer(ServerPlayer player, long before, Optional<UUID> storage) {
        if (!EndInvManager.isAdmin(player)) {
            return WorkshopHistoryPayload.refused(before, storage, "Workshop history is for Workshop admins only.");
        }
        // An absent storage filter becomes null for history; the reply echoes the original before
        // and storage whether a page came back or not.
        return WorkshopOperations.history(player, before, WorkshopHistoryPayload.PAGE_SIZE, null, storage.orElse(null))
                .map(page -> WorkshopHistoryPayload.of(page, before, storage))
                .orElseGet(() -> WorkshopHistoryPayload.refused(before, storage,
                        "History is busy or not loaded yet; try again."));
    }

    @Override
    public String id() {
        return "workshop_history_request";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Only a ServerPlayer context gets an answer, and the reply goes back to that same player.
        if (context.player() instanceof ServerPlayer player) {
            ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, before, storage));
        }
    }
}
