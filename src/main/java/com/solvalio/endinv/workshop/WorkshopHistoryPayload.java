/*
 * Carries one page of Workshop audit history from server to client. It is built either from a
 * WorkshopAudit.Page through of, or as an empty refusal through refused. The stream codec writes
 * the header fields, an optional filter UUID, a message and up to PAGE_SIZE rows, and each row
 * encodes its own fields and capped item lists. The decoder checks every list count against the
 * same caps before reading any element. On a non-server context, handle passes the payload to the
 * static clientReceiver, which does nothing until it is replaced.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.network.payloads.ModPacketContext;
import com.solvalio.endinv.network.payloads.ModPacketPayload;
import com.solvalio.endinv.util.ItemStackLike;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record WorkshopHistoryPayload(
        boolean available,
        boolean retentionGap,
        long highest,
        long oldest,
        long before,
        long nextBefore,
        Optional<UUID> filter,
        String message,
        List<Row> rows) implements ModPacketPayload {

    /**
     * Caps the rows in one page, both in the constructor and in the decoder;
     * WorkshopHistoryRequestPayload also passes it to WorkshopOperations.history as the page size.
     */
    public static final int PAGE_SIZE = 16;
    /**
     * Caps the moved and missing lists of one row; Row.of truncates to it and keeps the full count
     * in movedKinds and missingKinds.
     */
    public static final int ROW_ITEMS = 64;

    public static final Type<WorkshopHistoryPayload> TYPE =
            new Type<>(AbstractModInitializer.withModLocation("workshop_history"));

    /**
     * Writer and reader must keep the same field order; the filter goes on the wire as a presence
     * boolean, followed by the UUID only when it is present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorkshopHistoryPayload> STREAM_CODEC =
            StreamCodec.of((RegistryFriendlyByteBuf b, WorkshopHistoryPayload p) -> {
                b.writeBoolean(p.available);
                b.writeBoolean(p.retentionGap);
                b.writeLong(p.highest);
                b.writeLong(p.oldest);
                b.writeLong(p.before);
                b.writeLong(p.nextBefore);
                b.writeBoolean(p.filter.isPresent());
                p.filter.ifPresent(b::writeUUID);
                // The 256 limit matches readUtf(256) in the decoder and the constructor's own
                // message check.
                b.writeUtf(p.message, 256);
                b.writeVarInt(p.rows.size());
                p.rows.forEach(r -> r.encode(b));
            }, (RegistryFriendlyByteBuf b) -> {
                boolean available = b.readBoolean();
                boolean gap = b.readBoolean();
                long highest = b.readLong();
                long oldest = b.readLong();
                long before = b.readLong();
                long next = b.readLong();
                // The presence flag is read first, and a UUID is consumed only when the flag is
                // true, mirroring the writer.
                Optional<UUID> filter = b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty();
                String message = b.readUtf(256);
                List<Row> rows = new ArrayList<>();
                // length rejects a negative count or one above PAGE_SIZE with a DecoderException
                // before any row is read, so a corrupt count cannot drive this loop.
                for (int n = length(b, PAGE_SIZE); n > 0; n--) {
                    rows.add(Row.decode(b));
                }
                return new WorkshopHistoryPayload(available, gap, highest, oldest, before, next, filter, message, rows);
            });

    public WorkshopHistoryPayload {
        // List.copyOf makes rows unmodifiable and throws on a null list or null element; the size
        // check below runs on the copy.
        rows = List.copyOf(rows);
        Objects.requireNonNull(filter);
        if (rows.size() > PAGE_SIZE || message.length() > 256) {
            throw new IllegalArgumentException("History page too large");
        }
    }

    /**
     * The refusal has available false, zero highest and oldest, nextBefore -1 and no rows, and
     * echoes the caller's before and filter unchanged.
     */
    public static WorkshopHistoryPayload refused(long before, Optional<UUID> filter, String message) {
        return new WorkshopHistoryPayload(false, false, 0L, 0L, before, -1L, filter, message, List.of());
    }

    /**
     * The message is empty when the page is available and a fixed damage warning otherwise;
     * entries go through Row.of, and the constructor still throws if there are more than PAGE_SIZE
     * of them.
     */
    public static WorkshopHistoryPayload of(WorkshopAudit.Page page, long before, Optional<UUID> filter) {
        return new WorkshopHistoryPayload(
                page.available(),
                page.retentionGap(),
                page.highest(),
                page.oldest(),
                before,
                page.nextBefore(),
                filter,
                page.available()
                        ? ""
                        : "Transaction history is damaged; preserve the world backup and repair history before relying on these records.",
                page.entries().stream().map(Row::of).toList());
    }

    /**
     * Reads a VarInt count and accepts only 0..max; with max 16, a count of 17 or -1 throws, and 0
     * gives an empty list.
     */
    private static int length(RegistryFriendlyByteBuf b, int max) {
        int n = b.readVarInt();
        if (n < 0 || n > max) {
            throw new DecoderException("History list too large");
        }
        return n;
    }

    @Override
    public String id() {
        return "workshop_history";
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @Override
    public void handle(ModPacketContext context) {
        // Acts only when the context player is not a ServerPlayer, null included; a copy received
        // in a ServerPlayer context is ignored.
        if (!(context.player() instanceof ServerPlayer)) {
            clientReceiver.accept(this);
        }
    }

    /**
     * One audit entry flattened to strings, UUIDs and capped item lists, with kinds counts that
     * keep the untruncated totals.
     */
    public record Row(
            long id,
            long timeMs,
            String actor,
            WorkshopAudit.Flow flow,
            String action,
            UUID from,
            UUID to,
            String status,
            String message,
            List<ItemStackLike> moved,
            int movedKinds,
            List<ItemStackLike> missing,
            int missingKinds,
            Optional<UUID> job) {

        public Row {
            moved = List.copyOf(moved);
            missing = List.copyOf(missing);
            // movedKinds and missingKinds may exceed their lists because the lists can be
            // truncated; for example, 70 moved stacks give a 64-item list with movedKinds 70, and
            // any kinds count below the list size is rejected.
            if (actor.length() > 64
                    || action.length() > 32
                    || status.length() > 32
                    || message.length() > 256
                    || moved.size() > ROW_ITEMS
                    || missing.size() > ROW_ITEMS
                    || movedKinds < moved.size()
                    || missingKinds < missing.size()) {
                throw new IllegalArgumentException("Invalid history row");
            }
        }

        /**
         * limit keeps the first ROW_ITEMS items, while size records the full total, so the kinds
         * counts stay correct after truncation.
         */
        public static Row of(WorkshopAudit.Entry e) {
            WorkshopAudit.Outcome out = e.outcome();
            return new Row(
                    e.id(),
                    e.epochMillis(),
                    e.actor().name(),
                    e.flow(),
                    e.intent().action().name(),
                    e.from(),
                    e.to(),
                    out.status(),
                    out.message(),
                    out.moved().stream().limit(ROW_ITEMS).toList(),
                    out.moved().size(),
                    out.missing().stream().limit(ROW_ITEMS).toList(),
                    out.missing().size(),
                    e.job());
        }

        /**
         * The order here must match decode exactly: each item list is prefixed by its size, and
         * its kinds count follows it.
         */
        private void encode(RegistryFriendlyByteBuf b) {
            b.writeLong(id);
            b.writeLong(timeMs);
            b.writeUtf(actor, 64);
            b.writeEnum(flow);
            b.writeUtf(action, 32);
            b.writeUUID(from);
            b.writeUUID(to);
            b.writeUtf(status, 32);
            b.writeUtf(message, 256);
            b.writeVarInt(moved.size());
            moved.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s));
            b.writeVarInt(movedKinds);
            b.writeVarInt(missing.size());
            missing.forEach(s -> ItemStackLike.STREAM_CODEC.encode(b, s));
            b.writeVarInt(missingKinds);
            b.writeBoolean(job.isPresent());
            job.ifPresent(b::writeUUID);
        }

        /**
         * Item list counts are checked against ROW_ITEMS through length; the kinds counts are read
         * unchecked, but the Row constructor then rejects any that is smaller than its list with
         * IllegalArgumentException.
         */
        private static Row decode(RegistryFriendlyByteBuf b) {
            long id = b.readLong();
            long time = b.readLong();
            String actor = b.readUtf(64);
            // readEnum and writeEnum carry the Flow ordinal, so reordering Flow constants changes
            // what existing senders' values mean.
            WorkshopAudit.Flow flow = b.readEnum(WorkshopAudit.Flow.class);
            String action = b.readUtf(32);
            UUID from = b.readUUID();
            UUID to = b.readUUID();
            String status = b.readUtf(32);
            String message = b.readUtf(256);
            List<ItemStackLike> moved = new ArrayList<>();
            for (int n = length(b, ROW_ITEMS); n > 0; n--) {
                moved.add(ItemStackLike.STREAM_CODEC.decode(b));
            }
            int movedKinds = b.readVarInt();
            List<ItemStackLike> missing = new ArrayList<>();
            for (int n = length(b, ROW_ITEMS); n > 0; n--) {
                missing.add(ItemStackLike.STREAM_CODEC.decode(b));
            }
            int missingKinds = b.readVarInt();
            Optional<UUID> job = b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty();
            return new Row(id, time, actor, flow, action, from, to, status, message, moved, movedKinds, missing,
                    missingKinds, job);
        }
    }

    /**
     * Static and volatile, so a receiver swapped in on another thread is seen by the thread
     * running handle; the default drops every payload.
     */
    public static volatile Consumer<WorkshopHistoryPayload> clientReceiver = ignored -> {};
}
