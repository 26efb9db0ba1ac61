package com.solvalio.endinv.workshop;

import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Collects each player's transfers with storages into sessions and writes them to the
 * workshop audit log: per storage, everything that moved into it counts as deposited,
 * everything that left it as taken, and movements of the same item that cancel out
 * appear as nothing.
 *
 * <p>A session is written once it is a minute old, when one storage reaches
 * {@link #MAX_KINDS} item kinds, when the player leaves, or when all sessions are
 * flushed. When the audit log is unavailable the moves are not recorded.</p>
 */
public final class TransferHistory {
    /** A session is written this many ticks after it opened. */
    public static final int WINDOW_TICKS = 20 * 60;
    /** A session is written out once one storage holds this many different item kinds,
     *  so a session cannot pile up unbounded. */
    public static final int MAX_KINDS = 128;

    /**
     * Static holder with no instances; all sessions live in PENDING.
     */
    private TransferHistory() {}

    /** One player's open session. */
    private static final class Pending {
        /**
         * Clipped to 64 characters when the session opens and not updated afterwards.
         */
        final String name;
        /**
         * The window is measured from this tick, so later transfers do not push the write back.
         */
        final long started;
        /**
         * Tick of the latest transfer; a leaving player's session is stamped with it.
         */
        long lastTick;
        /** storage -> item key -> net amount that entered it (negative when more
         *  left than entered). Item-exact: different goods moved in and out
         *  do not cancel each other. */
        final Map<UUID, Map<ItemKey, Integer>> net = new LinkedHashMap<>();

        Pending(String name, long started) {
            this.name = name;
            this.started = started;
        }
    }

    /** Open sessions, keyed by player; the net is kept per storage within one session. */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * Adds one item's movement to the player's session. {@code toStorage} is positive
     * when the item entered the storage and negative when it left.
     */
    static void crossed(ServerPlayer player, UUID storage, ItemKey key, int toStorage) {
        // A zero amount or a missing storage opens no session.
        if (toStorage == 0 || storage == null) return;
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        // Without an audit log no session is opened at all, so nothing piles up.
        if (data == null || !data.audit().available()) return;
        Pending done = null;
        synchronized (PENDING) {
            Pending p = PENDING.computeIfAbsent(player.getUUID(),
                    id -> new Pending(WorkshopAudit.clip(player.getName().getString(), 64), now(player)));
            p.lastTick = now(player);
            Map<ItemKey, Integer> items = p.net.computeIfAbsent(storage, s -> new LinkedHashMap<>());
            // Item-exact: trading different goods in and out must not cancel them out,
            // so each item's net stays separate (only the same item cancels).
            items.merge(key, toStorage, Integer::sum);
            // A net of zero is removed, so an item moved in and back out again does not count as a
            // kind toward MAX_KINDS.
            if (items.get(key) == 0) items.remove(key);
            // The session is taken out inside the lock, so no other transfer can join it after it
            // reaches the cap.
            if (items.size() >= MAX_KINDS) done = PENDING.remove(player.getUUID());
        }
        // The write happens after the synchronized block, so audit writing does not hold the lock
        // on PENDING.
        if (done != null) write(player.getUUID(), done, now(player));
    }

    /**
     * A move between the player's own inventory and a storage. Not recorded while
     * {@link PlayerSettlement} is tracking.
     */
    public static void external(ServerPlayer player, SourceInventory storage, ItemStack stack, int toStorage) {
        if (player == null || storage == null || stack.isEmpty() || toStorage == 0) return;
        // While PlayerSettlement is tracking, this move is left out of the session entirely.
        if (PlayerSettlement.tracking()) return;
        try {
            crossed(player, storage.getUuid(), ItemKey.asKey(stack), toStorage);
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("Workshop transfer history could not record a transfer", e);
        }
    }

    /** Once per player tick: a session that has reached its window is written. */
    public static void tick(ServerPlayer player) {
        Pending p = PENDING.get(player.getUUID());
        // The window is measured from the first transfer, e.g. a session opened at tick 5,000 is
        // written at tick 6,200 or later.
        if (p == null || now(player) - p.started < WINDOW_TICKS) return;
        // remove(key, value) so a session that was just re-opened after this one was
        // picked up is not closed a second time
        if (PENDING.remove(player.getUUID(), p)) write(player.getUUID(), p, now(player));
    }

    /** Writes the sessions of players who are no longer on the server. */
    public static void sweep(MinecraftServer server) {
        // Iterates over a snapshot of the keys while entries are removed.
        for (UUID id : List.copyOf(PENDING.keySet())) {
            if (server.getPlayerList().getPlayer(id) != null) continue;
            Pending p = PENDING.remove(id);
            // Stamped with the current server tick, not the session's last transfer.
            if (p != null) write(id, p, server.getTickCount());
        }
    }

    /** A leaving player's session is written at the tick of its last transfer. */
    public static void playerLeft(UUID id) {
        Pending p = PENDING.remove(id);
        if (p != null) write(id, p, p.lastTick);
    }

    /** Writes every open session. */
    public static void flushAll(MinecraftServer server) {
        for (UUID id : List.copyOf(PENDING.keySet())) {
            Pending p = PENDING.remove(id);
            if (p != null) write(id, p, server.getTickCount());
        }
    }

    private static void write(UUID player, Pending p, long tick) {
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        // The session has already been removed, so with no audit log it is dropped rather than
        // kept for later.
        if (data == null || !data.audit().available()) return;
        WorkshopAudit.Actor actor = new WorkshopAudit.Actor(player, p.name);
        // A failure part-way through leaves the entries already appended and skips the remaining
        // storages.
        try {
            for (var e : p.net.entrySet()) {
                // split the per-item net into what entered the storage (deposit) and
                // what left it (take) — item-exact, so trades of different goods never
                // hide inside a single number
                Map<ItemKey, Integer> in = new LinkedHashMap<>();
                Map<ItemKey, Integer> out = new LinkedHashMap<>();
                // Zero nets never reach here. Example: +5 wheat and −3 stone give a deposit of
                // {wheat: 5} and a take of {stone: 3}.
                e.getValue().forEach((k, v) -> {
                    if (v > 0) in.put(k, v);
                    else if (v < 0) out.put(k, -v);
                });
                // Both entries for one storage share the same wall-clock time.
                long now = System.currentTimeMillis();
                if (!in.isEmpty()) {
                    // The tick is cut to its low 32 bits and read as unsigned, so the stored value
                    // is never negative.
                    data.audit().appendTransfer(now, Integer.toUnsignedLong((int) tick), actor,
                            true, e.getKey(), in, summary(in, "deposited"));
                }
                if (!out.isEmpty()) {
                    data.audit().appendTransfer(now, Integer.toUnsignedLong((int) tick), actor,
                            false, e.getKey(), out, summary(out, "took"));
                }
            }
            // Marked dirty once, after all storages are appended.
            data.setDirty();
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("Workshop transfer history could not be written", e);
        }
    }

    private static String summary(Map<ItemKey, Integer> items, String verb) {
        // Summed as a long, so many large counts cannot overflow. Example: {wheat: 64, stone: 6}
        // gives "deposited 70 items (2 kinds) over up to a minute".
        long total = items.values().stream().mapToLong(Integer::longValue).sum();
        return verb + " " + total + " items (" + items.size()
                + " kinds) over up to a minute";
    }

    private static long now(ServerPlayer player) {
        // Uses the server tick counter; the quota windows use overworld game time instead.
        return player.level().getServer().getTickCount();
    }
}
