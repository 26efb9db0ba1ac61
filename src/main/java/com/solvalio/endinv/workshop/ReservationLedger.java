/*
 * Keeps a saved, bounded ledger of item custody reservations and per-actor request cursors, so
 * that the mutation for a given actor and sequence runs at most once in an epoch and retries get
 * the stored receipt. Snapshot and its nested records check the saved form when constructed and
 * decoded. RECOVERABLE_CODEC wraps that check and falls back to a disabled ledger that holds the
 * raw input. The ledger is built from a Snapshot, changed under its own monitor through execute
 * and the package-private put and remove, and turned back into a Snapshot for saving.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.util.ItemStackLike;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class ReservationLedger {
    /**
     * Caps the number of active reservations, and also the number of item variants that one
     * reservation or receipt may carry.
     */
    public static final int ACTIVE_LIMIT = 128;
    /**
     * Caps the number of actors with cursors; once reached, execute answers LEDGER_FULL for any
     * actor not already present.
     */
    public static final int ACTOR_LIMIT = 1024;
    /**
     * Number of recent receipts kept per actor for replay; execute drops the oldest when a new one
     * would exceed it.
     */
    public static final int RECEIPT_LIMIT = 8;
    // On a damaged save, keep the raw data quarantined and start a disabled ledger instead of failing the load.
    public static final Codec<Snapshot> RECOVERABLE_CODEC = new Codec<>() {
        // A decode error or a RuntimeException thrown by a record constructor both lead to
        // recovery. The input is converted to NBT and copied into quarantined, and a snapshot with
        // a fresh random epoch, no reservations or cursors and available false is returned, with
        // ops.empty() as the remainder.
        @Override public <T> DataResult<Pair<Snapshot, T>> decode(DynamicOps<T> ops, T input) {
            try {
                DataResult<Pair<Snapshot, T>> parsed = Snapshot.CODEC.decode(ops, input);
                if (parsed.error().isEmpty()) return parsed;
            } catch (RuntimeException ignored) {}
            LogUtils.getLogger().error("Workshop reservation ledger is damaged; custody is quarantined, reservations and destructive source administration blocked. Preserve a world backup.");
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input).copy();
            return DataResult.success(Pair.of(new Snapshot(1, UUID.randomUUID(), List.of(), List.of(), false,
                    Optional.of(new Dynamic<>(NbtOps.INSTANCE, tag))), ops.empty()));
        }

        // Encoding goes through the strict codec, whose passthrough field writes the quarantined
        // raw data back, so it survives a re-save.
        @Override public <T> DataResult<T> encode(Snapshot input, DynamicOps<T> ops, T prefix) {
            return Snapshot.CODEC.encode(input, ops, prefix);
        }
    };

    public enum Status { RESERVED, RETURNED, MISSING_ITEMS, BLOCKED_CAPACITY, NO_ACCESS, INVALID_REQUEST, THROTTLED, LEDGER_FULL, LEDGER_UNAVAILABLE, STALE_LEDGER, STALE_REQUEST, REQUEST_CONFLICT, UNKNOWN_SETTLEMENT }

    public record Receipt(Status status, UUID source, UUID reservation, int variants, long units, String message) {
        /**
         * Rejects a negative unit count, a variant count outside 0 to ACTIVE_LIMIT, and a message
         * over 256 characters; a null message throws from length().
         */
        public Receipt {
            Objects.requireNonNull(status); Objects.requireNonNull(source); Objects.requireNonNull(reservation);
            if (variants < 0 || variants > ACTIVE_LIMIT || units < 0 || message.length() > 256) throw new IllegalArgumentException("Invalid reservation receipt");
        }
        /**
         * Status is stored by constant name, so an unknown name makes valueOf throw during
         * decoding; renaming a constant changes which saved receipts decode.
         */
        public static final Codec<Receipt> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(Status::valueOf, Enum::name).fieldOf("status").forGetter(Receipt::status),
            UUIDUtil.CODEC.fieldOf("source").forGetter(Receipt::source),
            UUIDUtil.CODEC.fieldOf("reservation").forGetter(Receipt::reservation),
            Codec.INT.fieldOf("variants").forGetter(Receipt::variants),
            Codec.LONG.fieldOf("units").forGetter(Receipt::units),
            Codec.string(0, 256).fieldOf("message").forGetter(Receipt::message)).apply(i, Receipt::new));
    }

    public record Reservation(UUID id, UUID source, UUID actor, long sequence, long createdMillis, List<ItemStackLike> items) {
        public Reservation {
            // Items are copied into an immutable list. Each entry needs a positive count and a key
            // whose single stack is not empty, and keys must be distinct, so two entries with the
            // same key are rejected rather than merged.
            items = List.copyOf(items); Objects.requireNonNull(id); Objects.requireNonNull(source); Objects.requireNonNull(actor);
            if (sequence <= 0 || items.isEmpty() || items.size() > ACTIVE_LIMIT || items.stream().anyMatch(s -> s.count() <= 0 || s.toKey().toStack(1).isEmpty())
                || items.stream().map(ItemStackLike::toKey).distinct().count() != items.size()) throw new IllegalArgumentException("Invalid custody");
        }
        /**
         * Summed as long, so many large stacks cannot overflow an int total.
         */
        public long units() { return items.stream().mapToLong(ItemStackLike::count).sum(); }
        public static final Codec<Reservation> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(Reservation::id), UUIDUtil.CODEC.fieldOf("source").forGetter(Reservation::source),
            UUIDUtil.CODEC.fieldOf("actor").forGetter(Reservation::actor), Codec.LONG.fieldOf("sequence").forGetter(Reservation::sequence),
            Codec.LONG.fieldOf("created_ms").forGetter(Reservation::createdMillis),
            ItemStackLike.CODEC.sizeLimitedListOf(ACTIVE_LIMIT).fieldOf("items").forGetter(Reservation::items)).apply(i, Reservation::new));
    }

    public record Cached(long sequence, String fingerprint, Receipt receipt) {
        public Cached {
            // The fingerprint must be exactly 64 lowercase hex characters; the codec's length
            // bound alone would also accept other characters.
            if (sequence <= 0 || !fingerprint.matches("[0-9a-f]{64}")) throw new IllegalArgumentException("Invalid request fingerprint");
        }
        public static final Codec<Cached> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("sequence").forGetter(Cached::sequence),
            Codec.string(64, 64).fieldOf("fingerprint").forGetter(Cached::fingerprint),
            Receipt.CODEC.fieldOf("receipt").forGetter(Cached::receipt)).apply(i, Cached::new));
    }

    public record ActorCursor(UUID actor, long highest, List<Cached> recent) {
        public ActorCursor { recent = List.copyOf(recent); Objects.requireNonNull(actor);
            // highest must be positive and below Long.MAX_VALUE, and recent sequences must rise
            // strictly without passing highest; for example, [3, 5] with highest 7 passes, while
            // [5, 3] or [3, 9] fail.
            if (highest <= 0 || highest == Long.MAX_VALUE || recent.size() > RECEIPT_LIMIT) throw new IllegalArgumentException("Invalid durable cursor");
            long previous = 0; for (Cached receipt : recent) { if (receipt.sequence() <= previous || receipt.sequence() > highest) throw new IllegalArgumentException("Unordered durable receipts"); previous = receipt.sequence(); }
        }
        public static final Codec<ActorCursor> CODEC = RecordCodecBuilder.create(i -> i.group(UUIDUtil.CODEC.fieldOf("actor").forGetter(ActorCursor::actor),
            Codec.LONG.fieldOf("highest").forGetter(ActorCursor::highest), Cached.CODEC.sizeLimitedListOf(RECEIPT_LIMIT).fieldOf("recent").forGetter(ActorCursor::recent)).apply(i, ActorCursor::new));
    }

    public record Snapshot(int format, UUID epoch, List<Reservation> active, List<ActorCursor> actors, boolean available, Optional<Dynamic<?>> quarantined) {
        public Snapshot {
            active = List.copyOf(active); actors = List.copyOf(actors); Objects.requireNonNull(epoch); Objects.requireNonNull(quarantined);
            if (format != 1 || active.size() > ACTIVE_LIMIT || actors.size() > ACTOR_LIMIT) throw new IllegalArgumentException("Unsupported reservation ledger");
            Map<UUID, ActorCursor> cursors = new HashMap<>(); for (ActorCursor cursor : actors) if (cursors.put(cursor.actor(), cursor) != null) throw new IllegalArgumentException("Duplicate ledger actor");
            Set<UUID> reservations = new HashSet<>();
            // Every reservation must be unique, covered by its actor's cursor and derived from this epoch.
            for (Reservation r : active) {
                ActorCursor cursor = cursors.get(r.actor());
                // A reservation id must equal id(epoch, actor, sequence), so a reservation carried
                // over from another epoch, or one whose actor has no cursor at or past its
                // sequence, makes the whole snapshot invalid.
                if (!reservations.add(r.id()) || cursor == null || cursor.highest() < r.sequence() || !r.id().equals(id(epoch, r.actor(), r.sequence())))
                    throw new IllegalArgumentException("Inconsistent escrow identity");
            }
        }
        /**
         * A missing available field decodes as true, and a missing quarantined field decodes as
         * empty.
         */
        public static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.INT.fieldOf("format").forGetter(Snapshot::format), UUIDUtil.CODEC.fieldOf("epoch").forGetter(Snapshot::epoch),
            Reservation.CODEC.sizeLimitedListOf(ACTIVE_LIMIT).fieldOf("active").forGetter(Snapshot::active), ActorCursor.CODEC.sizeLimitedListOf(ACTOR_LIMIT).fieldOf("actors").forGetter(Snapshot::actors),
            Codec.BOOL.optionalFieldOf("available", true).forGetter(Snapshot::available), Codec.PASSTHROUGH.optionalFieldOf("quarantined").forGetter(Snapshot::quarantined)).apply(i, Snapshot::new));
    }

    private final UUID epoch;
    /**
     * Volatile so that the unsynchronized available() sees a write made by validateSources under
     * the lock.
     */
    private volatile boolean available;
    private final Optional<Dynamic<?>> quarantined;
    /**
     * Insertion order is kept, so snapshot() lists reservations and cursors in the order they were
     * added or loaded.
     */
    private final LinkedHashMap<UUID, Reservation> active = new LinkedHashMap<>();
    private final LinkedHashMap<UUID, ActorCursor> actors = new LinkedHashMap<>();

    /**
     * A fresh ledger gets a random epoch, so ids and expected epochs from any earlier ledger do
     * not match it.
     */
    public ReservationLedger() { this(new Snapshot(1, UUID.randomUUID(), List.of(), List.of(), true, Optional.empty())); }
    public ReservationLedger(Snapshot snapshot) {
        epoch = snapshot.epoch(); available = snapshot.available(); quarantined = snapshot.quarantined();
        for (Reservation reservation : snapshot.active()) active.put(reservation.id(), reservation);
        for (ActorCursor cursor : snapshot.actors()) actors.put(cursor.actor(), cursor);
    }
    public UUID epoch() { return epoch; }
    public boolean available() { return available; }
    /**
     * Returns 0 for an unknown actor, so any positive sequence is acceptable as that actor's
     * first.
     */
    public synchronized long highest(UUID actor) { ActorCursor cursor = actors.get(actor); return cursor == null ? 0 : cursor.highest(); }
    /**
     * A single reservation whose source fails the test disables the whole ledger; the reservations
     * themselves are kept.
     */
    public synchronized void validateSources(Predicate<UUID> exists) {
        if (active.values().stream().anyMatch(r -> !exists.test(r.source()))) {
            available = false; LogUtils.getLogger().error("Workshop custody references missing storage; ledger and destructive administration blocked, ingredients retained for repair");
        }
    }
    public synchronized Snapshot snapshot() { return new Snapshot(1, epoch, new ArrayList<>(active.values()), new ArrayList<>(actors.values()), available, quarantined); }
    /**
     * While the ledger is unavailable, this blocks administration of every source, not only the
     * ones with reservations.
     */
    public synchronized boolean blocksAdministration(UUID source) { return !available || active.values().stream().anyMatch(r -> r.source().equals(source)); }
    public synchronized List<Reservation> active() { return List.copyOf(active.values()); }
    synchronized Reservation get(UUID id) { return active.get(id); }
    synchronized boolean full() { return active.size() >= ACTIVE_LIMIT; }
    /**
     * Throws on a duplicate id or a full ledger; when called inside execute's mutation, that
     * exception becomes an UNKNOWN_SETTLEMENT receipt.
     */
    synchronized void put(Reservation reservation) { if (active.containsKey(reservation.id()) || full()) throw new IllegalStateException("Custody collision or capacity"); active.put(reservation.id(), reservation); }
    synchronized void remove(UUID id) { active.remove(id); }
    /**
     * Builds a name-based UUID from the text "epoch|actor|sequence", so the same three inputs
     * always give the same reservation id.
     */
    public static UUID id(UUID epoch, UUID actor, long sequence) { return UUID.nameUUIDFromBytes((epoch + "|" + actor + "|" + sequence).getBytes(StandardCharsets.UTF_8)); }

    /**
     * replay is true when a cached receipt is returned; recorded is true only when the mutation
     * ran and its receipt was cached.
     */
    public record Decision(Receipt receipt, boolean replay, boolean recorded) {}
    /**
     * Checks run in order: availability, epoch, sequence range, then the cursor. For example, with
     * highest 5 and recent holding 4 and 5, sequence 5 with the same fingerprint replays, a
     * different fingerprint gives REQUEST_CONFLICT, 3 gives STALE_REQUEST, and 9 runs, because
     * gaps are allowed.
     */
    public synchronized Decision execute(UUID actor, UUID expected, long sequence, String fingerprint, UUID source, UUID reservation, Supplier<Receipt> mutation) {
        if (!available) return denied(Status.LEDGER_UNAVAILABLE, source, reservation);
        if (!epoch.equals(expected)) return denied(Status.STALE_LEDGER, source, reservation);
        // Long.MAX_VALUE is refused because ActorCursor rejects it as highest.
        if (sequence <= 0 || sequence == Long.MAX_VALUE) return denied(Status.INVALID_REQUEST, source, reservation);
        ActorCursor old = actors.get(actor);
        if (old != null) {
            for (Cached cached : old.recent()) if (cached.sequence() == sequence)
                return cached.fingerprint().equals(fingerprint) ? new Decision(cached.receipt(), true, false) : denied(Status.REQUEST_CONFLICT, source, reservation);
            if (sequence <= old.highest()) return denied(Status.STALE_REQUEST, source, reservation);
        } else if (actors.size() >= ACTOR_LIMIT) return denied(Status.LEDGER_FULL, source, reservation);
        List<Cached> recent = new ArrayList<>(old == null ? List.of() : old.recent());
        // Advance the cursor before mutating so a retry of this sequence can never run twice.
        actors.put(actor, new ActorCursor(actor, sequence, recent));
        Receipt receipt;
        // A runtime failure is turned into an UNKNOWN_SETTLEMENT receipt and cached like any
        // other, so a retry replays it instead of running the mutation again.
        try { receipt = mutation.get(); } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("Workshop custody operation failed; inspect before continuing", exception);
            receipt = new Receipt(Status.UNKNOWN_SETTLEMENT, source, reservation, 0, 0, "Inspect custody before another action");
        }
        recent.add(new Cached(sequence, fingerprint, receipt));
        // For example, a ninth cached receipt pushes out the oldest, leaving the eight most recent
        // in rising order, as ActorCursor requires.
        if (recent.size() > RECEIPT_LIMIT) recent.removeFirst();
        actors.put(actor, new ActorCursor(actor, sequence, recent));
        return new Decision(receipt, false, true);
    }
    /**
     * Denials leave the cursor and cache untouched, so a refused request can be sent again once
     * its cause is cleared.
     */
    private static Decision denied(Status status, UUID source, UUID reservation) { return new Decision(new Receipt(status, source, reservation, 0, 0, status.name()), false, false); }
}
