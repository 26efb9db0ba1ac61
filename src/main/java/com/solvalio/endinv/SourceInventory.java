package com.solvalio.endinv;

import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemState;
import com.solvalio.endinv.workshop.PlayerSettlement;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * Base of every item source: a map of counted item kinds with a revision that moves on each
 * change, so readers can ask what changed since a revision they saw.
 */
public abstract class SourceInventory {
    /** What changed since {@code since}: the current count of each changed kind. */
    public record Delta(long since, long revision, boolean reset, Map<ItemKey, Integer> counts) {
    }

    /** Taken before any inventory's own lock, so transfers across sources keep a stable order. */
    private static final ReentrantLock STABLE_TRANSFERS = new ReentrantLock();

    protected final Map<ItemKey, ItemState> items = new LinkedHashMap<>();
    /** The revision at which each kind last changed. */
    private final Map<ItemKey, Long> changedAt = new HashMap<>();
    protected long revision;

    /** May be null for sources that are not stored anywhere. */
    public abstract UUID getUuid();

    public static <T> T withStableTransfers(Supplier<T> action) {
        STABLE_TRANSFERS.lock();
        try {
            return action.get();
        } finally {
            STABLE_TRANSFERS.unlock();
        }
    }

    public Map<ItemKey, ItemState> getItemMap() {
        return Collections.unmodifiableMap(items);
    }

    public int count(ItemKey key) {
        ItemState state = items.get(key);
        return state == null ? 0 : state.count();
    }

    /** Sets a kind's count; the entry stays even at 0. The change is reported to settlement and quotas. */
    protected void setCount(ItemKey key, int count) {
        int before = count(key);
        items.put(key, new ItemState(count));
        changedAt.put(key, ++revision);
        PlayerSettlement.sourceChanged(this, key, count - before);
    }

    /** Puts a saved count back without reporting it as a change. */
    protected void restore(ItemKey key, int count) {
        items.put(key, new ItemState(count));
        changedAt.put(key, revision);
    }

    /**
     * The kinds changed after {@code since}, or empty when nothing changed. An unknown cursor
     * (-1 or ahead of this source) gives a reset with every kind; more than {@code maxItems}
     * changed kinds also give a reset, cut to that many.
     */
    public Optional<Delta> deltaSince(long since, int maxItems) {
        if (since == revision) return Optional.empty();
        boolean reset = since < 0 || since > revision;
        Map<ItemKey, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<ItemKey, Long> e : changedAt.entrySet()) {
            if (!reset && e.getValue() <= since) continue;
            if (counts.size() == maxItems) {
                reset = true;
                break;
            }
            counts.put(e.getKey(), count(e.getKey()));
        }
        return Optional.of(new Delta(since, revision, reset, counts));
    }
}
