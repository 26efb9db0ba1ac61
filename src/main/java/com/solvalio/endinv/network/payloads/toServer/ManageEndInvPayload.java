/*
 * Handles a client's request about its Workshops on the server. The codec carries the action and
 * an optional storage id. handle passes the request to answer, whose reply goes back to the
 * sender. That reply is an EndInvDetailPayload for an inspectable storage, or else an
 * EndInvListPayload with the player's list.
 */
package com.solvalio.endinv.network.payloads.toServer;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvDetailPayload;
import com.solvalio.endinv.network.payloads.toClient.EndInvListPayload;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.util.SortType;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** A client's question to the Workshop list: LIST, INSPECT a storage, or SELECT it as the current one. */
public record ManageEndInvPayload(EndInvManager.Action action, Optional<UUID> inventory) implements ModPacketPayload {
    public static final Type<ManageEndInvPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("manage_end_inv"));
    /**
     * The id is preceded by a presence flag, so an empty Optional costs one byte and the decoder
     * reads a UUID only when the flag is true.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManageEndInvPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeEnum(p.action); b.writeBoolean(p.inventory.isPresent()); p.inventory.ifPresent(b::writeUUID); },
            b -> new ManageEndInvPayload(b.readEnum(EndInvManager.Action.class),
                    b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty()));
    private static final String UNAVAILABLE = "Storage unavailable or access revoked";

    /**
     * Rejects a null action or a null Optional up front, so answer can switch on the action and
     * call orElse without further checks.
     */
    public ManageEndInvPayload { Objects.requireNonNull(action); Objects.requireNonNull(inventory); }

    public static ManageEndInvPayload of(EndInvManager.Action action) {
        return new ManageEndInvPayload(action, Optional.empty());
    }

    public static ManageEndInvPayload of(EndInvManager.Action action, UUID inventory) {
        return new ManageEndInvPayload(action, Optional.of(inventory));
    }

    /**
     * INSPECT of a storage the player may view answers with its items; everything else answers with
     * the player's list, carrying a message when the storage is unknown or not viewable.
     */
    public static ModPacketPayload answer(ServerPlayer player, ManageEndInvPayload request) {
        // A request without a storage id becomes null here; each branch below treats null as
        // unavailable.
        UUID id = request.inventory.orElse(null);
        switch (request.action) {
            case LIST -> { return new EndInvListPayload(EndInvManager.list(player), ""); }
            case SELECT -> {
                // The && skips select when there is no id, so a SELECT without one answers with
                // the list and the UNAVAILABLE message.
                boolean selected = id != null && EndInvManager.select(player, id);
                return new EndInvListPayload(EndInvManager.list(player), selected ? "" : UNAVAILABLE);
            }
            // Covers every action other than LIST and SELECT, which means INSPECT.
            default -> {
                // A missing id and a storage the player may not view give the same answer: the
                // list with UNAVAILABLE, so the client can't tell which case it was.
                EndlessInventory inv = id == null ? null : EndInvManager.viewable(player, id);
                if (inv == null)
                    return new EndInvListPayload(EndInvManager.list(player), UNAVAILABLE);
                // Builds the preview inside withExclusiveItems. It takes up to MAX_ITEMS stacks
                // from offset 0 in ID order and turns each into a key with its count;
                // inv.getItemSize() is sent as the total number of kinds.
                return inv.withExclusiveItems(() -> new EndInvDetailPayload(id, inv.getSortedAndFilteredItemView(
                                0, EndInvDetailPayload.MAX_ITEMS, SortType.ID, false, null, "").stream()
                        .map(s -> ItemStackLike.asKey(ItemKey.asKey(s), s.getCount())).toList(), inv.getItemSize()));
            }
        }
    }

    @Override public String id() { return "manage_end_inv"; }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @Override
    public void handle(ModPacketContext context) {
        // Only a server player gets an answer, sent back to the same player.
        if (context.player() instanceof ServerPlayer player)
            ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, this));
    }
}
