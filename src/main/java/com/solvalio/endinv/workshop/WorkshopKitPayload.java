/*
 * Server reply about one kit. It echoes the request's source, name and personal flag, and adds the
 * status, message, found and editable flags, the kit slots, the blocked slot numbers and the
 * missing items. writeKit and readKit encode a Loadout as a count followed by one slot number and
 * item per slot, and WorkshopKitRequestPayload uses the same pair for its edit. Every list is
 * capped at MAX_SLOTS on decode and in the constructor. handle passes the payload to
 * clientReceiver only outside a ServerPlayer context.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopOperations.KitView;
import com.solvalio.endinv.workshop.WorkshopOperations.Status;
import com.solvalio.endinv.workshop.WorkshopPolicy.Loadout;
import com.solvalio.endinv.workshop.WorkshopPolicy.SlotTarget;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopKitPayload(UUID source, String name, boolean personal, Status status, String message,
                                 boolean found, boolean editable, Loadout kit, List<Integer> blockedSlots,
                                 List<ItemStackLike> missing) implements ModPacketPayload {

    /**
     * One bound shared by the kit slot list, the blocked slot list and the missing list.
     */
    public static final int MAX_SLOTS = 41;

    public static final Type<WorkshopKitPayload> TYPE =
            new Type<>(AbstractModInitializer.withModLocation("workshop_kit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopKitPayload> STREAM_CODEC =
            StreamCodec.of((RegistryFriendlyByteBuf b, WorkshopKitPayload p) -> {
                b.writeUUID(p.source);
                // The 48 limit matches the name check in WorkshopKitRequestPayload, whose name
                // this reply echoes.
                b.writeUtf(p.name, 48);
                b.writeBoolean(p.personal);
                b.writeEnum(p.status);
                b.writeUtf(p.message, 256);
                b.writeBoolean(p.found);
                b.writeBoolean(p.editable);
                writeKit(b, p.kit);
                b.writeVarInt(p.blockedSlots.size());
                p.blockedSlots.forEach(b::writeVarInt);
                b.writeVarInt(p.missing.size());
                p.missing.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s));
            }, (RegistryFriendlyByteBuf b) -> {
                UUID source = b.readUUID();
                String name = b.readUtf(48);
                boolean personal = b.readBoolean();
                Status status = b.readEnum(Status.class);
                String message = b.readUtf(256);
                boolean found = b.readBoolean();
                boolean editable = b.readBoolean();
                Loadout kit = readKit(b);
                // Only the count is bounded; the blocked slot values themselves are not
                // range-checked here.
                int nb = b.readVarInt();
                if (nb < 0 || nb > MAX_SLOTS) {
                    throw new DecoderException("Kit reply too large");
                }
                List<Integer> blocked = new ArrayList<>();
                for (int i = 0; i < nb; i++) {
                    blocked.add(b.readVarInt());
                }
                int nm = b.readVarInt();
                if (nm < 0 || nm > MAX_SLOTS) {
                    throw new DecoderException("Kit reply too large");
                }
                List<ItemStackLike> missing = new ArrayList<>();
                for (int i = 0; i < nm; i++) {
                    missing.add(ItemStackLike.STREAM_CODEC.decode(b));
                }
                return new WorkshopKitPayload(source, name, personal, status, message, found, editable, kit, blocked, missing);
            });

    /**
     * A null source, status or kit fails at once; the lists are copied into unmodifiable form, and
     * the 256 message limit mirrors the writeUtf limit.
     */
    public WorkshopKitPayload {
        Objects.requireNonNull(source);
        Objects.requireNonNull(status);
        Objects.requireNonNull(kit);
        blockedSlots = List.copyOf(blockedSlots);
        missing = List.copyOf(missing);
        if (message.length() > 256 || blockedSlots.size() > MAX_SLOTS || missing.size() > MAX_SLOTS) {
            throw new IllegalArgumentException("Kit reply too large");
        }
    }

    static WorkshopKitPayload of(WorkshopKitRequestPayload request, KitView view) {
        // A longer view message is cut to its first 256 chars, for example 300 chars become 256,
        // so the constructor's check passes. An absent kit becomes an empty Loadout with found
        // false. Missing entries are limited to MAX_SLOTS, each turned into an ItemStackLike by
        // asKey. blockedSlots is passed as is, so the constructor's bound applies to it.
        String message = view.message().length() > 256 ? view.message().substring(0, 256) : view.message();
        return new WorkshopKitPayload(request.source(), request.name(), request.personal(), view.status(), message,
                view.kit().isPresent(), view.editable(), view.kit().orElse(new Loadout(List.of())),
                view.blockedSlots(), view.missing().entrySet().stream().limit(MAX_SLOTS)
                        .map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList());
    }

    /**
     * Each slot is written as its index, followed by its item and count packed into one
     * ItemStackLike.
     */
    static void writeKit(RegistryFriendlyByteBuf b, Loadout kit) {
        b.writeVarInt(kit.slots().size());
        for (SlotTarget t : kit.slots()) {
            b.writeVarInt(t.slot());
            ItemStackLike.STREAM_CODEC.encode(b, ItemStackLike.asKey(t.item(), t.count()));
        }
    }

    /**
     * The count is bounded to 0..MAX_SLOTS before allocating, and slot and item are then read in
     * pairs, as writeKit writes them.
     */
    static Loadout readKit(RegistryFriendlyByteBuf b) {
        int n = b.readVarInt();
        if (n < 0 || n > MAX_SLOTS) {
            throw new DecoderException("Kit too large");
        }
        List<SlotTarget> slots = new ArrayList<>(n);
        try {
            for (int i = 0; i < n; i++) {
                int slot = b.readVarInt();
                ItemStackLike like = ItemStackLike.STREAM_CODEC.decode(b);
                // toKey and count split the decoded ItemStackLike back into the item key and count
                // that SlotTarget holds.
                slots.add(new SlotTarget(slot, like.toKey(), like.count()));
            }
            return new Loadout(slots);
        } catch (IllegalArgumentException e) {
            throw new DecoderException(e.getMessage());
        }
    }

    @Override
    public String id() {
        return "workshop_kit";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        if (!(context.player() instanceof ServerPlayer)) {
            clientReceiver.accept(this);
        }
    }

    /**
     * Static and volatile like the history receiver; the default drops every reply.
     */
    public static volatile Consumer<WorkshopKitPayload> clientReceiver = ignored -> {};
}
