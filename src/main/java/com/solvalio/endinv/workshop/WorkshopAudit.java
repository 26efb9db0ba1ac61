/*
 * Keeps a bounded, persisted history of storage movements, each tagged with who acted, what they
 * asked for, which way items flowed and the result. The three append methods share one pattern.
 * They refuse when history is unavailable, take the next id from `highest`, build an `Entry`, and
 * evict the oldest entry once `CAPACITY` is reached. `Snapshot` and `RECOVERABLE_CODEC` carry the
 * state to and from NBT, and `page` and `entry` read it back newest-first. Every public instance
 * method except `available()` is synchronized, so appends and reads see a consistent deque and
 * counter.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopOperations.Action;
import com.solvalio.endinv.workshop.WorkshopOperations.Receipt;
import com.solvalio.endinv.workshop.WorkshopOperations.Request;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** Durable judgment-carrying movement history retained for the newest 4,096 entries. */
public final class WorkshopAudit {
    /**
     * Once this many entries are held, each append drops the oldest one, so ids keep rising while
     * the deque stays bounded.
     */
    public static final int CAPACITY = 4_096;
    /**
     * Upper bound on `limit` in `page`; larger requests are rejected rather than clamped.
     */
    public static final int PAGE_LIMIT = 64;

    /**
     * Direction of a movement. `Entry.from()` and `Entry.to()` use it to choose between the actor,
     * the storage, the job and the parsed destination.
     */
    public enum Flow {
        PLAYER_TO_STORAGE, STORAGE_TO_PLAYER, POLICY, STORAGE_TO_ESCROW, ESCROW_TO_STORAGE,
        STORAGE_TO_STORAGE, STORAGE_REMOVED
    }
    /**
     * Session stamped on every intent built by `appendAdmin`.
     */
    public static final UUID ADMIN_SESSION = new UUID(0L, 0L);

    public record Actor(UUID id, String name) {
        /**
         * A null name fails at `length()` with a `NullPointerException` rather than the
         * `IllegalArgumentException`.
         */
        public Actor { Objects.requireNonNull(id); if (name.length() > 64) throw new IllegalArgumentException("Actor name too long"); }
        public static final Codec<Actor> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(Actor::id),
                Codec.string(0, 64).fieldOf("name").forGetter(Actor::name))
                .apply(i, Actor::new));
    }

    public record Intent(UUID session, long sequence, UUID storage, Action action, String argument,
                         long expectedRevision) {
        public Intent { Objects.requireNonNull(session); Objects.requireNonNull(storage); Objects.requireNonNull(action);
            // The sequence must be positive. `appendAdmin` and `appendTransfer` pass `highest +
            // 1`, which always satisfies this because appends stop before `highest` reaches
            // `Long.MAX_VALUE`.
            if (sequence <= 0L || argument.length() > 160) throw new IllegalArgumentException("Invalid audit intent"); }
        public static final Codec<Intent> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("session").forGetter(Intent::session),
                Codec.LONG.fieldOf("sequence").forGetter(Intent::sequence),
                UUIDUtil.CODEC.fieldOf("storage").forGetter(Intent::storage),
                Codec.STRING.xmap(Action::valueOf, Enum::name).fieldOf("action").forGetter(Intent::action),
                Codec.string(0, 160).fieldOf("argument").forGetter(Intent::argument),
                Codec.LONG.fieldOf("expected_revision").forGetter(Intent::expectedRevision))
                .apply(i, Intent::new));
    }

    public record Outcome(String status, long revision, List<ItemStackLike> moved, List<ItemStackLike> missing,
                          List<Integer> blocked, String message) {
        /**
         * Lists are copied before validation, and each stack must have a positive count and a key
         * that still yields a non-empty stack.
         */
        public Outcome { moved = List.copyOf(moved); missing = List.copyOf(missing); blocked = List.copyOf(blocked);
            if (status.length() > 32 || message.length() > 256 || moved.size() > 128 || missing.size() > 128
                || blocked.size() > 41 || Stream.concat(moved.stream(), missing.stream())
                    .anyMatch(s -> s.count() <= 0 || s.toKey().toStack(1).isEmpty())) throw new IllegalArgumentException("Invalid audit outcome"); }
        /**
         * Converts a receipt into the persisted form, clipping the message to the 256 characters
         * the constructor allows.
         */
        public static Outcome of(Receipt receipt) {
            return new Outcome(receipt.status().name(), receipt.revision(), items(receipt.moved()),
                    items(receipt.missing()), receipt.blockedSlots(), clip(receipt.message(), 256));
        }
        /**
         * Drops zero and negative counts so that the outcome constructor's positive-count check
         * does not reject the receipt.
         */
        private static List<ItemStackLike> items(Map<ItemKey, Integer> map) {
            return map.entrySet().stream().filter(e -> e.getValue() > 0)
                    .map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList();
        }
        public static final Codec<Outcome> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.string(1, 32).fieldOf("status").forGetter(Outcome::status),
                Codec.LONG.fieldOf("revision").forGetter(Outcome::revision),
                ItemStackLike.CODEC.sizeLimitedListOf(128).fieldOf("moved").forGetter(Outcome::moved),
                ItemStackLike.CODEC.sizeLimitedListOf(128).fieldOf("missing").forGetter(Outcome::missing),
                Codec.INT.sizeLimitedListOf(41).fieldOf("blocked").forGetter(Outcome::blocked),
                Codec.string(0, 256).fieldOf("message").forGetter(Outcome::message)).apply(i, Outcome::new));
    }

    public record Entry(long id, long epochMillis, long serverTick, Actor actor, Intent intent, Flow flow,
                        Outcome outcome, Optional<UUID> job) {
        /**
         * Validation repeats on decode because the codec builds entries through this constructor.
         */
        public Entry { if (id <= 0L) throw new IllegalArgumentException("Invalid audit id"); Objects.requireNonNull(actor); Objects.requireNonNull(intent); Objects.requireNonNull(flow); Objects.requireNonNull(outcome); Objects.requireNonNull(job);
            // Escrow flows need a job id because `from()` and `to()` resolve the escrow side
            // through `job.orElseThrow()`.
            if ((flow == Flow.STORAGE_TO_ESCROW || flow == Flow.ESCROW_TO_STORAGE) && job.isEmpty()) throw new IllegalArgumentException("Escrow evidence requires a job identity"); }
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("id").forGetter(Entry::id),
                Codec.LONG.fieldOf("time_ms").forGetter(Entry::epochMillis),
                Codec.LONG.fieldOf("server_tick").forGetter(Entry::serverTick),
                Actor.CODEC.fieldOf("actor").forGetter(Entry::actor),
                Intent.CODEC.fieldOf("intent").forGetter(Entry::intent),
                Codec.STRING.xmap(Flow::valueOf, Enum::name).fieldOf("flow").forGetter(Entry::flow),
                Outcome.CODEC.fieldOf("outcome").forGetter(Entry::outcome),
                UUIDUtil.CODEC.optionalFieldOf("job").forGetter(Entry::job)).apply(i, Entry::new));
        /**
         * For `ESCROW_TO_STORAGE` the source is the job, for a deposit it is the player, and
         * otherwise it is the intent's storage.
         */
        public UUID from() { return flow == Flow.ESCROW_TO_STORAGE ? job.orElseThrow() : flow == Flow.PLAYER_TO_STORAGE ? actor.id() : intent.storage(); }
        public UUID to() { return flow == Flow.STORAGE_TO_ESCROW ? job.orElseThrow()
                : flow == Flow.STORAGE_TO_PLAYER ? actor.id()
                : flow == Flow.STORAGE_TO_STORAGE ? destination().orElse(intent.storage())
                : intent.storage(); }
        /**
         * Only `STORAGE_TO_STORAGE` entries have a destination, parsed from the argument. A
         * malformed argument gives empty instead of throwing.
         */
        public Optional<UUID> destination() {
            if (flow != Flow.STORAGE_TO_STORAGE) return Optional.empty();
            try { return Optional.of(UUID.fromString(intent.argument())); }
            catch (IllegalArgumentException invalid) { return Optional.empty(); }
        }
    }

    public record Snapshot(long highest, List<Entry> entries, boolean available,
                           Optional<Dynamic<?>> quarantined) {
        public Snapshot(long highest, List<Entry> entries) { this(highest, entries, true, Optional.empty()); }
        /**
         * The quarantined payload is required even for an available snapshot; the convenience
         * constructor supplies empty.
         */
        public Snapshot { Objects.requireNonNull(quarantined); entries = List.copyOf(entries);
            if (highest < 0L || highest == Long.MAX_VALUE || entries.size() > CAPACITY) throw new IllegalArgumentException("Invalid audit snapshot");
            // Ids must strictly increase and never exceed `highest`. For example, `[3, 5]` with
            // `highest` 5 passes, while `[5, 3]` or `[3, 6]` with `highest` 5 throws.
            long previous = 0L; for (Entry e : entries) { if (e.id() <= previous || e.id() > highest) throw new IllegalArgumentException("Unordered audit ids"); previous = e.id(); } }
        /**
         * Starting state for a fresh world. `UNAVAILABLE` is the same, except appends on it throw.
         */
        public static final Snapshot EMPTY = new Snapshot(0L, List.of());
        public static final Snapshot UNAVAILABLE = new Snapshot(0L, List.of(), false, Optional.empty());
        public static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("highest").forGetter(Snapshot::highest),
                Entry.CODEC.sizeLimitedListOf(CAPACITY).fieldOf("entries").forGetter(Snapshot::entries),
                Codec.BOOL.optionalFieldOf("available", true).forGetter(Snapshot::available),
                Codec.PASSTHROUGH.optionalFieldOf("quarantined").forGetter(Snapshot::quarantined))
                .apply(i, Snapshot::new));
    }

    /**
     * `nextBefore` is -1 when no further match exists. `retentionGap` is true when the oldest held
     * id is above 1, meaning lower ids were evicted.
     */
    public record Page(long highest, long oldest, long nextBefore, boolean retentionGap, boolean available,
                       List<Entry> entries) { public Page { entries = List.copyOf(entries); } }

    /**
     * Decoding never fails: damaged or invalid data becomes a disabled, empty snapshot instead of
     * an error that would stop loading.
     */
    public static final Codec<Snapshot> RECOVERABLE_CODEC = new Codec<>() {
        @Override public <T> DataResult<Pair<Snapshot, T>> decode(DynamicOps<T> ops, T input) {
            // Exceptions from entry constructors during decode are caught here and handled like an
            // ordinary decode error.
            try { DataResult<Pair<Snapshot, T>> decoded = Snapshot.CODEC.decode(ops, input); if (decoded.error().isEmpty()) return decoded; } catch (RuntimeException ignored) {}
            LogUtils.getLogger().error("Workshop transaction history is damaged; storage is preserved, history logging disabled pending repair. Preserve a world backup.");
            // The raw input is copied as NBT so it can be saved back unchanged while history is
            // disabled.
            Tag raw = ops.convertTo(NbtOps.INSTANCE, input).copy();
            Snapshot disabled = new Snapshot(0L, List.of(), false, Optional.of(new Dynamic<>(NbtOps.INSTANCE, raw)));
            // The remainder is `ops.empty()`, which reports the whole input as consumed.
            return DataResult.success(Pair.of(disabled, ops.empty()));
        }
        // Encoding goes through `Snapshot.CODEC`, so a quarantined payload is written back through
        // its passthrough field.
        @Override public <T> DataResult<T> encode(Snapshot input, DynamicOps<T> ops, T prefix) { return Snapshot.CODEC.encode(input, ops, prefix); }
    };

    private final ArrayDeque<Entry> entries = new ArrayDeque<>();
    /**
     * Kept only so `snapshot()` can write damaged data back unchanged. Nothing else reads it.
     */
    private final Optional<Dynamic<?>> quarantined;
    private final boolean available;
    /**
     * The last id issued. It is persisted separately from the entries, so evicted ids are never
     * reissued.
     */
    private long highest;
    public boolean available() { return available; }

    /**
     * Restores the counter, availability and entries exactly as saved; the snapshot constructor
     * has already checked id order.
     */
    public WorkshopAudit(Snapshot saved) { quarantined = saved.quarantined(); available = saved.available(); highest = saved.highest(); entries.addAll(saved.entries()); }
    public synchronized Snapshot snapshot() { return new Snapshot(highest, new ArrayList<>(entries), available, quarantined); }

    public synchronized Entry append(long time, long tick, Actor actor, Request request,
                                     Outcome outcome) {
        return append(time, tick, actor, request, outcome, Optional.empty());
    }

    public synchronized Entry append(long time, long tick, Actor actor, Request request,
                                     Outcome outcome, Optional<UUID> job) {
        // While history is unavailable, appends throw instead of writing a fresh history over the
        // quarantined data.
        if (!available) throw new IllegalStateException("Audit history needs repair");
        if (highest == Long.MAX_VALUE) throw new IllegalStateException("Audit id exhausted");
        // Reserve and cancel count as escrow movements only when a job is given; without one they
        // are recorded as policy entries.
        Flow flow = switch (request.action()) {
            case RESTOCK, RESTOCK_MEMBER -> Flow.STORAGE_TO_PLAYER;
            case DEPOSIT_ALL, DEPOSIT_MATCHING -> Flow.PLAYER_TO_STORAGE;
            case RESERVE_INGREDIENTS -> job.isPresent() ? Flow.STORAGE_TO_ESCROW : Flow.POLICY;
            case CANCEL_RESERVATION -> job.isPresent() ? Flow.ESCROW_TO_STORAGE : Flow.POLICY;
            default -> Flow.POLICY;
        };
        Intent intent = new Intent(request.session(), request.sequence(), request.source(), request.action(),
                request.preset(), request.expectedRevision());
        // The id is incremented before the entry is built, so a constructor failure still uses up
        // that id.
        Entry entry = new Entry(++highest, time, tick, actor, intent, flow, outcome, job);
        if (entries.size() == CAPACITY) entries.removeFirst();
        entries.addLast(entry);
        return entry;
    }

    /**
     * Records an admin operation as a completed outcome whose listed items stand in for the items
     * affected.
     */
    public synchronized Entry appendAdmin(long time, long tick, Actor actor, Action action, UUID storage,
                                          String argument, Map<ItemKey, Integer> items, String message) {
        if (!available) throw new IllegalStateException("Audit history needs repair");
        if (highest == Long.MAX_VALUE) throw new IllegalStateException("Audit id exhausted");
        Flow flow = switch (action) {
            case ADMIN_MOVE_ALL -> Flow.STORAGE_TO_STORAGE;
            case ADMIN_CLEAR, ADMIN_DELETE -> Flow.STORAGE_REMOVED;
            default -> throw new IllegalArgumentException("Not an admin action");
        };
        // Keeps at most the 128 largest counts so the outcome passes its size check. For example,
        // 200 item kinds become the 128 with the highest counts.
        List<ItemStackLike> listed = items.entrySet().stream()
                .filter(e -> e.getValue() > 0 && !e.getKey().toStack(1).isEmpty())
                .sorted(Map.Entry.<ItemKey, Integer>comparingByValue().reversed()).limit(128)
                .map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList();
        // The sequence is the id this entry is about to receive. The expected revision is -1
        // because admin actions carry no revision check.
        Intent intent = new Intent(ADMIN_SESSION, highest + 1L, storage, action, clip(argument, 160), -1L);
        Entry entry = new Entry(++highest, time, tick, actor, intent, flow,
                new Outcome("COMPLETE", 0L, listed, List.of(), List.of(), clip(message, 256)), Optional.empty());
        if (entries.size() == CAPACITY) entries.removeFirst();
        entries.addLast(entry);
        return entry;
    }

    /**
     * Session stamped on every intent built by `appendTransfer`.
     */
    public static final UUID TRANSFER_SESSION = new UUID(0L, 1L);

    /**
     * Records a transfer between a player and storage under the transfer session.
     */
    public synchronized Entry appendTransfer(long time, long tick, Actor actor, boolean deposit, UUID storage,
                                             Map<ItemKey, Integer> items, String message) {
        if (!available) throw new IllegalStateException("Audit history needs repair");
        if (highest == Long.MAX_VALUE) throw new IllegalStateException("Audit id exhausted");
        // Same filtering and 128-largest cut as in `appendAdmin`.
        List<ItemStackLike> listed = items.entrySet().stream()
                .filter(e -> e.getValue() > 0 && !e.getKey().toStack(1).isEmpty())
                .sorted(Map.Entry.<ItemKey, Integer>comparingByValue().reversed()).limit(128)
                .map(e -> ItemStackLike.asKey(e.getKey(), e.getValue())).toList();
        Action action = deposit ? Action.TRANSFER_DEPOSIT : Action.TRANSFER_WITHDRAW;
        Intent intent = new Intent(TRANSFER_SESSION, highest + 1L, storage, action, "", -1L);
        Entry entry = new Entry(++highest, time, tick, actor, intent,
                deposit ? Flow.PLAYER_TO_STORAGE : Flow.STORAGE_TO_PLAYER,
                new Outcome("COMPLETE", 0L, listed, List.of(), List.of(), clip(message, 256)), Optional.empty());
        if (entries.size() == CAPACITY) entries.removeFirst();
        entries.addLast(entry);
        return entry;
    }

    /**
     * Walks from newest to oldest. `before` 0 means start at the newest entry; otherwise only ids
     * below `before` count. A null actor or storage matches anything, and a storage also matches
     * as the destination of an admin move.
     */
    public synchronized Page page(long before, int limit, UUID actor, UUID storage) {
        if (before < 0L || limit < 1 || limit > PAGE_LIMIT) throw new IllegalArgumentException("Invalid audit page");
        List<Entry> result = new ArrayList<>(); long next = -1L;
        Iterator<Entry> it = entries.descendingIterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if ((before == 0L || e.id() < before) && (actor == null || actor.equals(e.actor().id()))
                && (storage == null || storage.equals(e.intent().storage())
                    || e.destination().map(storage::equals).orElse(false))) {
                // The first match beyond `limit` only sets the cursor. For example, with limit 2
                // and matches 10, 8 and 5, the page holds 10 and 8 and `next` is 8, which the
                // caller passes as `before` to continue.
                if (result.size() == limit) { next = result.getLast().id(); break; }
                result.add(e);
            }
        }
        // An empty history reports oldest 0, so `retentionGap` is false.
        long oldest = entries.isEmpty() ? 0L : entries.getFirst().id();
        return new Page(highest, oldest, next, oldest > 1L, available, result);
    }

    /**
     * Linear search over the held entries; evicted ids return empty.
     */
    public synchronized Optional<Entry> entry(long id) { return entries.stream().filter(e -> e.id() == id).findFirst(); }
    /**
     * Null becomes an empty string, and longer text is cut to `limit` characters; for example, a
     * 300-character message is cut to 256.
     */
    public static String clip(String value, int limit) { return value == null ? "" : value.substring(0, Math.min(value.length(), limit)); }
}
