/*
 * Carries a preview of one storage from the server to a client. The codec writes the storage id,
 * the item count, each item and then totalTypes, and the decoder reads them back in that same
 * order. On a client, handle passes the payload to whatever handler sits in clientReceiver, which
 * does nothing until a screen installs one.
 */
package com.solvalio.endinv.network.payloads.toClient;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** A preview of one storage: its first items in ID order, and how many kinds it holds in all. */
public record EndInvDetailPayload(UUID inventoryId, List<ItemStackLike> items, int totalTypes) implements ModPacketPayload {
    /**
     * Upper bound on the preview: the INSPECT answer in ManageEndInvPayload asks the storage view
     * for at most this many items, so totalTypes can be larger than items.size().
     */
    public static final int MAX_ITEMS = 256;
    public static final Type<EndInvDetailPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("end_inv_detail"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EndInvDetailPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeUUID(p.inventoryId); b.writeVarInt(p.items.size());
                p.items.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s)); b.writeVarInt(p.totalTypes); },
            b -> { UUID id = b.readUUID(); int n = b.readVarInt(); List<ItemStackLike> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(ItemStackLike.STREAM_CODEC.decode(b));
                return new EndInvDetailPayload(id, items, b.readVarInt()); });

    /** Set by the client to the open screen's handler. */
    public static volatile Consumer<EndInvDetailPayload> clientReceiver = ignored -> {};

    /**
     * List.copyOf keeps the payload from changing when the caller later edits its list, and it
     * throws on a null list or a null entry.
     */
    public EndInvDetailPayload { items = List.copyOf(items); }

    @Override public String id() { return "end_inv_detail"; }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @Override
    public void handle(ModPacketContext context) {
        // The server drops a copy it receives; only the client side hands the payload on.
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }
}
