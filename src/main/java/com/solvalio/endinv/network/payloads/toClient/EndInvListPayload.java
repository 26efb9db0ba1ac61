/*
 * Sends a player's Workshop list and an optional message from the server to a client. Each summary
 * is written field by field by writeSummary and rebuilt by readSummary, so both must keep the same
 * field order. On a client, handle passes the payload to clientReceiver.
 */
package com.solvalio.endinv.network.payloads.toClient;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.manage.EndInvSummary;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The Workshops a player may view, and a server message that is empty unless a request failed. */
public record EndInvListPayload(List<EndInvSummary> entries, String message) implements ModPacketPayload {
    public static final Type<EndInvListPayload> TYPE = new Type<>(AbstractModInitializer.withModLocation("end_inv_list"));
    /**
     * Wire order is the entry count, then each summary, then the message, which is capped at 256
     * characters on both write and read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EndInvListPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> { b.writeVarInt(p.entries.size()); p.entries.forEach(e -> writeSummary(b, e)); b.writeUtf(p.message, 256); },
            b -> { int n = b.readVarInt(); List<EndInvSummary> entries = new ArrayList<>();
                for (int i = 0; i < n; i++) entries.add(readSummary(b));
                return new EndInvListPayload(entries, b.readUtf(256)); });

    /** Set by the client to the open screen's handler. */
    public static volatile Consumer<EndInvListPayload> clientReceiver = ignored -> {};

    /**
     * Copies the list so it stays fixed after construction; a null list or null entry throws here.
     */
    public EndInvListPayload { entries = List.copyOf(entries); }

    @Override public String id() { return "end_inv_list"; }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    @Override
    public void handle(ModPacketContext context) {
        if (!(context.player() instanceof ServerPlayer)) clientReceiver.accept(this);
    }

    /**
     * Order is id, owner (up to 64 characters), whitelist, users, access as an enum, five flags,
     * rights and index; readSummary must consume exactly this sequence.
     */
    private static void writeSummary(FriendlyByteBuf b, EndInvSummary e) {
        b.writeUUID(e.id()); b.writeUtf(e.owner(), 64); writeNames(b, e.whitelist()); writeNames(b, e.users());
        b.writeEnum(e.access());
        b.writeBoolean(e.current()); b.writeBoolean(e.ownedByCaller()); b.writeBoolean(e.canSelect());
        b.writeBoolean(e.canShare()); b.writeBoolean(e.canManage()); b.writeVarInt(e.rights()); b.writeVarInt(e.index());
    }

    private static EndInvSummary readSummary(FriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so each read happens in the order
        // the fields were written; swapping two arguments would misread the rest of the buffer.
        return new EndInvSummary(b.readUUID(), b.readUtf(64), readNames(b), readNames(b), b.readEnum(EndlessInventory.Access.class),
                b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readBoolean(), b.readVarInt(), b.readVarInt());
    }

    /**
     * Writes a count and then each name, up to 64 characters each; an empty list writes only the
     * count 0.
     */
    private static void writeNames(FriendlyByteBuf b, List<String> names) {
        b.writeVarInt(names.size());
        names.forEach(n -> b.writeUtf(n, 64));
    }

    private static List<String> readNames(FriendlyByteBuf b) {
        int n = b.readVarInt();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) names.add(b.readUtf(64));
        return names;
    }
}
