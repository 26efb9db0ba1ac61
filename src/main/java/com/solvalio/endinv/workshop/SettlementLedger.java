/*
 * Tracks, for each player, signed item amounts per source in a journal of numbered generations.
 * record adds to an open map, and seal freezes the open map as the next generation number. settle
 * drops sealed generations up to a number, while takeUnsettled drains everything above a file
 * generation plus the open map and returns the sums. snapshot and the list constructor convert to
 * and from the codec form, where generation 0 stands for the open map; every public method is
 * synchronized.
 */
package com.solvalio.endinv.workshop;

import com.solvalio.endinv.util.ItemKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public final class SettlementLedger {
    /**
     * Net signed amount for one source and item pair; zero amounts are never written by snapshot.
     */
    public record Delta(UUID source, ItemKey key, int amount) {
        public static final Codec<Delta> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("source").forGetter(Delta::source),
                ItemKey.CODEC.fieldOf("item").forGetter(Delta::key),
                Codec.INT.fieldOf("amount").forGetter(Delta::amount)).apply(i, Delta::new));
    }
    public record Generation(long gen, List<Delta> deltas) {
        public static final Codec<Generation> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("gen").forGetter(Generation::gen),
                Delta.CODEC.listOf().fieldOf("deltas").forGetter(Generation::deltas)).apply(i, Generation::new));
    }
    public record PlayerJournal(UUID player, long issued, List<Generation> generations) {
        public static final Codec<PlayerJournal> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("player").forGetter(PlayerJournal::player),
                Codec.LONG.fieldOf("issued").forGetter(PlayerJournal::issued),
                Generation.CODEC.listOf().fieldOf("generations").forGetter(PlayerJournal::generations)).apply(i, PlayerJournal::new));
    }
    public static final Codec<List<PlayerJournal>> CODEC = PlayerJournal.CODEC.listOf();

    /**
     * Record equality makes entries for the same source and item merge into one.
     */
    private record Key(UUID source, ItemKey item) {}
    private static final class Journal {
        /**
         * Highest generation number handed out by seal, or raised by takeUnsettled.
         */
        long issued;
        /**
         * Ordered by generation, so settle and takeUnsettled can act on head and tail ranges.
         */
        final TreeMap<Long, Map<Key, Integer>> sealed = new TreeMap<>();
        final Map<Key, Integer> open = new LinkedHashMap<>();
        boolean empty() { return sealed.isEmpty() && open.isEmpty(); }
    }

    private final Map<UUID, Journal> journals = new HashMap<>();

    public SettlementLedger() {}

    /**
     * Duplicate pairs within a generation are summed; issued is restored as stored, not recomputed
     * from the generations.
     */
    public SettlementLedger(List<PlayerJournal> snapshot) {
        for (PlayerJournal player : snapshot) {
            Journal journal = new Journal();
            journal.issued = player.issued();
            for (Generation generation : player.generations()) {
                // Generation 0 holds the open, not yet sealed deltas.
                Map<Key, Integer> target = generation.gen() == 0
                        ? journal.open
                        : journal.sealed.computeIfAbsent(generation.gen(), value -> new LinkedHashMap<>());
                for (Delta delta : generation.deltas()) target.merge(new Key(delta.source(), delta.key()), delta.amount(), Integer::sum);
            }
            journals.put(player.player(), journal);
        }
    }

    public synchronized List<PlayerJournal> snapshot() {
        List<PlayerJournal> out = new ArrayList<>();
        journals.forEach((player, journal) -> {
            List<Generation> generations = new ArrayList<>();
            journal.sealed.forEach((gen, deltas) -> generations.add(new Generation(gen, deltas(deltas))));
            // The open map is written only when non-empty, while each sealed generation is written
            // even if all its amounts are filtered out.
            if (!journal.open.isEmpty()) generations.add(new Generation(0, deltas(journal.open)));
            out.add(new PlayerJournal(player, journal.issued, generations));
        });
        return out;
    }

    private static List<Delta> deltas(Map<Key, Integer> map) {
        List<Delta> out = new ArrayList<>();
        map.forEach((key, amount) -> { if (amount != 0) out.add(new Delta(key.source(), key.item(), amount)); });
        return out;
    }

    public synchronized void record(UUID player, UUID source, ItemKey item, int delta) {
        if (delta == 0) return;
        Map<Key, Integer> open = journals.computeIfAbsent(player, ignored -> new Journal()).open;
        int balance = open.merge(new Key(source, item), delta, Integer::sum);
        // Removing a zero balance keeps the open map free of cancelled pairs; for example, +3 then
        // -3 leaves no entry.
        if (balance == 0) open.remove(new Key(source, item));
    }

    /**
     * With issued 4 and open entries, the open map becomes generation 5 and 5 is returned; a
     * second call with nothing open returns 5 again. An unknown player gets an empty journal.
     */
    public synchronized long seal(UUID player) {
        Journal journal = journals.computeIfAbsent(player, ignored -> new Journal());
        if (!journal.open.isEmpty()) {
            journal.issued++;
            journal.sealed.put(journal.issued, new LinkedHashMap<>(journal.open));
            journal.open.clear();
        }
        return journal.issued;
    }

    public synchronized boolean settle(UUID player, long gen) {
        Journal journal = journals.get(player);
        if (journal == null) return false;
        // Clearing the inclusive head view removes those generations from the journal itself; the
        // open map is not touched.
        NavigableMap<Long, Map<Key, Integer>> settled = journal.sealed.headMap(gen, true);
        boolean changed = !settled.isEmpty();
        settled.clear();
        return changed;
    }

    public synchronized long issued(UUID player) {
        Journal journal = journals.get(player);
        return journal == null ? 0 : journal.issued;
    }

    public synchronized List<Delta> takeUnsettled(UUID player, long fileGen) {
        Journal journal = journals.get(player);
        if (journal == null) return List.of();
        Map<Key, Integer> sum = new LinkedHashMap<>();
        // Sealed generations strictly above fileGen are summed with the open map, and those at or
        // below it are discarded. For example, with generations 3, 4 and 5 and fileGen 4, only 5
        // plus the open map is returned.
        journal.sealed.tailMap(fileGen, false).values().forEach(map -> map.forEach((key, delta) -> sum.merge(key, delta, Integer::sum)));
        journal.open.forEach((key, delta) -> sum.merge(key, delta, Integer::sum));
        journal.sealed.clear();
        journal.open.clear();
        // Raising issued to at least fileGen makes later seals number above the file's generation.
        journal.issued = Math.max(journal.issued, fileGen);
        return deltas(sum);
    }

    public synchronized boolean hasUnsettled(UUID player) {
        Journal journal = journals.get(player);
        return journal != null && !journal.empty();
    }

    /**
     * Counts distinct pair entries across open and sealed maps, not item units.
     */
    public synchronized int size() {
        int count = 0;
        for (Journal journal : journals.values()) {
            count += journal.open.size();
            for (Map<Key, Integer> deltas : journal.sealed.values()) count += deltas.size();
        }
        return count;
    }
}
