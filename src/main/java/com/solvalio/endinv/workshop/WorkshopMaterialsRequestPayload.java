/*
 * Carries a client's materials-list request to the server and produces the reply. The codec writes
 * the source, the name and an edit flag. When the flag is set, the expected and new item lists
 * follow, written through WorkshopMaterialsPayload's shared list helpers, which cap each at
 * MAX_ITEMS on read. On the server, handle calls answer, which either saves the edit through
 * WorkshopOperations.saveMaterials or only reads through WorkshopOperations.materials. It then
 * packs the view with WorkshopMaterialsPayload.of and sends it back to the same player.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks the server for a storage's named materials list, either just reading it
 * (empty edit) or saving an edit first. The server answers the sender with a
 * {@link WorkshopMaterialsPayload}.
 */
public record WorkshopMaterialsRequestPayload(UUID source, String name,
                                              Optional<Edit> edit) implements ModPacketPayload {

    /** The list the edit was based on, and what it becomes. */
    public record Edit(List<ItemStackLike> expected, List<ItemStackLike> items) {
        /**
         * Copies both lists into unmodifiable snapshots, so later changes to the caller's lists do
         * not alter the edit.
         */
        public Edit {
            expected = List.copyOf(expected);
            items = List.copyOf(items);
        }
    }

    public static final CustomPacketPayload.Type<WorkshopMaterialsRequestPayload> TYPE
            = new CustomPacketPayload.Type<>(AbstractModInitializer.withModLocation("workshop_materials_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopMaterialsRequestPayload> STREAM_CODEC
            = StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.source);
                b.writeUtf(p.name, 48);
                // This boolean tells the decoder whether the two item lists follow; without an
                // edit nothing more is written.
                b.writeBoolean(p.edit.isPresent());
                p.edit.ifPresent(e -> {
                    WorkshopMaterialsPayload.writeItems(b, e.expected());
                    WorkshopMaterialsPayload.writeItems(b, e.items());
                });
            },
            b -> {
                UUID source = b.readUUID();
                String name = b.readUtf(48);
                // The two readItems calls run left to right, so expected is read before items,
                // matching the write order.
                Optional<Edit> edit = b.readBoolean()
                        ? Optional.of(new Edit(WorkshopMaterialsPayload.readItems(b),
                        WorkshopMaterialsPayload.readItems(b)))
                        : Optional.empty();
                return new WorkshopMaterialsRequestPayload(source, name, edit);
            }
    );

    /**
     * The 48-character name check mirrors the writeUtf/readUtf limit in the codec, so an over-long
     * name fails here rather than in the encoder.
     */
    public WorkshopMaterialsRequestPayload {
        Objects.requireNonNull(source);
        Objects.requireNonNull(edit);
        if (name.length() > 48) throw new IllegalArgumentException("List name too long");
    }

    /**
     * Builds the reply: saves the edit first when one was sent, otherwise just reads
     * the list, then packs the resulting view.
     */
    public static WorkshopMaterialsPayload answer(ServerPlayer player, WorkshopMaterialsRequestPayload request) {
        // With an edit, saveMaterials receives the list the edit was based on together with the
        // new items; without one, the list is only read.
        WorkshopOperations.MaterialsView view = request.edit
                .map(e -> WorkshopOperations.saveMaterials(player, request.source, request.name, e.expected(), e.items()))
                .orElseGet(() -> WorkshopOperations.materials(player, request.source, request.name));
        // of trims the view to the reply caps and copies source and name from the request.
        return WorkshopMaterialsPayload.of(request, view);
    }

    @Override
    public String id() {
        return "workshop_materials_request";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Requests that arrive on the client side are ignored; only a server player gets an
        // answer.
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The reply goes only to the player who sent the request.
        ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, this));
    }
}
