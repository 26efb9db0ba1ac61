package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fans out the changes of each player's current Workshop to subscribed listeners.
 * Each player has a cursor (the source and the last revision reported), so every
 * tick only the changes since that revision are reported.
 */
public final class InventoryDeltas {

    /** The largest number of changed items requested for one delta. */
    public static final int MAX_ITEMS = 512;

    /** The changed keys of one Workshop since a player's last reported revision. */
    public record Change(UUID source, long since, long revision, boolean reset,
                         Map<ItemKey, Integer> counts) {
    }

    /**
     * A copy-on-write list lets listeners subscribe or unsubscribe while a fan-out is iterating.
     */
    private static final List<BiConsumer<ServerPlayer, Change>> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Seen> SEEN = new ConcurrentHashMap<>();

    private InventoryDeltas() {}

    /** Whether any listener is registered. */
    public static boolean active() {
        return !LISTENERS.isEmpty();
    }

    /** Registers a listener; closing the returned handle removes it. */
    public static AutoCloseable subscribe(final BiConsumer<ServerPlayer, Change> listener) {
        LISTENERS.add(listener);
        // Removal is by equality, so a listener added twice loses one registration per close.
        return () -> LISTENERS.remove(listener);
    }

    /** Per player and tick: report the changes of the player's current Workshop. */
    public static void tick(final ServerPlayer player) {
        if (LISTENERS.isEmpty()) {
            if (!SEEN.isEmpty()) {
                SEEN.clear(); // Listeners left: stale cursors must not survive into their next session
            }
            return;
        }
        final EndlessInventory inv = ServerLevelEndInv.getEndInvForPlayer(player).orElse(null);
        if (inv == null) {
            // With no current Workshop the cursor is dropped, and the next report starts again
            // from -1.
            SEEN.remove(player.getUUID());
            return;
        }
        final Seen seen = SEEN.get(player.getUUID());
        // An unknown cursor or a changed source asks since -1; the cursor only advances
        // when a delta is answered.
        long since = seen != null && seen.source().equals(inv.getUuid()) ? seen.revision() : -1L;
        final SourceInventory.Delta delta = inv.deltaSince(since, MAX_ITEMS).orElse(null);
        // An empty delta leaves the cursor where it was.
        if (delta == null) {
            return;
        }
        // The cursor moves before listeners run, so a delta a listener fails on is not sent again.
        SEEN.put(player.getUUID(), new Seen(inv.getUuid(), delta.revision()));
        Change change = new Change(inv.getUuid(), delta.since(), delta.revision(), delta.reset(), delta.counts());
        for (BiConsumer<ServerPlayer, Change> listener : LISTENERS) {
            try {
                listener.accept(player, change);
            } catch (final RuntimeException e) {
                LogUtils.getLogger().warn("Inventory delta listener failed", e);
            }
        }
    }

    /** Drops the cursors of players who are no longer online. */
    public static void sweep(final MinecraftServer server) {
        // getPlayer returns null for players not online.
        SEEN.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

    /** A player's cursor: the source being reported and the last revision served. */
    private record Seen(UUID source, long revision) {}
}
