/*
 * Client request to read a kit, or to save one when an edit is present; the server answers with a
 * WorkshopKitPayload. An Edit holds the loadout the client expects to replace and the new slots,
 * both encoded with WorkshopKitPayload's writeKit and readKit, with expected first. answer calls
 * saveKit for an edit and kit otherwise. The constructor rejects a null source or edit, and any
 * name longer than 48 chars.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.workshop.WorkshopOperations.KitView;
import com.solvalio.endinv.workshop.WorkshopPolicy.Loadout;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopKitRequestPayload(UUID source, String name, boolean personal, Optional<Edit> edit)
        implements ModPacketPayload {

    public static final Type<WorkshopKitRequestPayload> TYPE =
            new Type<>(AbstractModInitializer.withModLocation("workshop_kit_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopKitRequestPayload> STREAM_CODEC =
            StreamCodec.of((RegistryFriendlyByteBuf b, WorkshopKitRequestPayload p) -> {
                b.writeUUID(p.source);
                b.writeUtf(p.name, 48);
                b.writeBoolean(p.personal);
                // After the edit flag come two kits, expected first and slots second; the decoder
                // must read them in that order.
                b.writeBoolean(p.edit.isPresent());
                p.edit.ifPresent(e -> {
                    WorkshopKitPayload.writeKit(b, e.expected());
                    WorkshopKitPayload.writeKit(b, e.slots());
                });
            }, (RegistryFriendlyByteBuf b) -> {
                UUID source = b.readUUID();
                String name = b.readUtf(48);
                boolean personal = b.readBoolean();
                // Java evaluates constructor arguments left to right, so the first readKit fills
                // expected and the second fills slots, matching the writer.
                Optional<Edit> edit = b.readBoolean()
                        ? Optional.of(new Edit(WorkshopKitPayload.readKit(b), WorkshopKitPayload.readKit(b)))
                        : Optional.empty();
                return new WorkshopKitRequestPayload(source, name, personal, edit);
            });

    public WorkshopKitRequestPayload {
        Objects.requireNonNull(source);
        Objects.requireNonNull(edit);
        // 48 matches the writeUtf and readUtf limits here and the name field of the reply.
        if (name.length() > 48) {
            throw new IllegalArgumentException("Kit name too long");
        }
    }

    /** Reads the named kit, or saves it when the request carries an edit. */
    public static WorkshopKitPayload answer(ServerPlayer player, WorkshopKitRequestPayload request) {
        // The map runs only when an edit is present; otherwise orElseGet does a plain read, and
        // either view is wrapped by WorkshopKitPayload.of, which echoes the request's source, name
        // and personal flag.
        KitView view = request.edit
                .map(e -> WorkshopOperations.saveKit(player, request.source, request.name, request.personal,
                        e.expected(), e.slots()))
                .orElseGet(() -> WorkshopOperations.kit(player, request.source, request.name, request.personal));
        return WorkshopKitPayload.of(request, view);
    }

    /** The kit the client expects to replace, and the new slots to save. */
    public record Edit(Loadout expected, Loadout slots) {
        /**
         * Both loadouts are required: writeKit reads their slots, so a null would fail during
         * encoding.
         */
        public Edit {
            Objects.requireNonNull(expected);
            Objects.requireNonNull(slots);
        }
    }

    @Override
    public String id() {
        return "workshop_kit_request";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Only a ServerPlayer context gets an answer, and the reply goes back to that player.
        if (context.player() instanceof ServerPlayer player) {
            ModInfo.getPacketDistributor().sendToPlayer(player, answer(player, this));
        }
    }
}
