package com.solvalio.endinv.workshop;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.util.ItemKey;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Enforces the withdrawal quotas of shared inventories. A thread-local scope marks the
 * player on whose behalf items are taken; within it {@link #clampTake} caps how many
 * items may leave and {@link #sourceChanged} books what actually left or came back.
 * Outside a scope, and for owners, admins and infinity mode, nothing is limited.
 */
public final class WithdrawalQuotas {

    /**
     * The usage of one window: the total taken and the count per item kind, so putting
     * items back only refunds what the same player took out of this inventory.
     */
    public record Usage(long window, int used, Map<ItemKey, Integer> withdrawn) {
        /** Distinct item kinds tracked per window; beyond this only the total count
         *  limits. */
        static final int MAX_ITEMS = 64;

        private static final Codec<Entry> ENTRY = RecordCodecBuilder.create(i -> i.group(
                ItemKey.CODEC.fieldOf("key").forGetter(Entry::key),
                Codec.INT.fieldOf("count").forGetter(Entry::count)
        ).apply(i, Entry::new));

        public static final Codec<Usage> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("window").forGetter(Usage::window),
                Codec.INT.fieldOf("used").forGetter(Usage::used),
                ENTRY.listOf().optionalFieldOf("withdrawn", List.of())
                        .forGetter(u -> u.withdrawn.entrySet().stream()
                                .map(e -> new Entry(e.getKey(), e.getValue())).toList())
        ).apply(i, (w, used, list) -> {
            // only positive counts are read back, up to MAX_ITEMS kinds
            Map<ItemKey, Integer> map = new LinkedHashMap<>();
            for (Entry e : list) {
                // Non-positive counts are dropped, and only the first MAX_ITEMS kinds are read
                // back.
                if (map.size() < MAX_ITEMS && e.count() > 0) map.put(e.key(), e.count());
            }
            // a negative usage is read as zero
            return new Usage(w, Math.max(0, used), map);
        }));

        /**
         * The map is copied as unmodifiable; sourceChanged edits a fresh copy each time.
         */
        public Usage { withdrawn = Map.copyOf(withdrawn); }

        private record Entry(ItemKey key, int count) {}
    }

    /** What the GUI shows: the limit, what has been taken, and what is left. */
    public record Allowance(int limit, int used, long ticksLeft) {
        /**
         * Never negative. Example: limit 100 with 130 used gives 0 left. An unlimited allowance
         * reports Integer.MAX_VALUE.
         */
        public int left() { return limit == WithdrawalQuota.NONE ? Integer.MAX_VALUE
                : Math.max(0, limit - used); }
        public boolean limited() { return limit != WithdrawalQuota.NONE; }
    }

    /** The active scope and whether the player has already been told about the limit
     *  in it, so the message appears once per scope, not per slot. */
    private static final class Scope {
        final ServerPlayer player;
        boolean told;
        Scope(ServerPlayer player) { this.player = player; }
    }

    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<>();

    private WithdrawalQuotas() {}

    /**
     * Runs the action with everything it pulls out of an inventory counted against the
     * player's quota. A scope that is already open is kept.
     */
    public static <T> T scoped(ServerPlayer player, Supplier<T> action) {
        // A nested call keeps the outer scope's player and its told flag. A null player runs the
        // action without any scope.
        if (player == null || CURRENT.get() != null) return action.get();
        CURRENT.set(new Scope(player));
        try {
            return action.get();
        } finally {
            // Cleared in finally, so later work on this thread is never counted against this
            // player.
            CURRENT.remove();
        }
    }

    /** Whether the active scope belongs to this very player. */
    public static boolean inScope(Player player) {
        Scope s = CURRENT.get();
        // Compares by identity, not by UUID.
        return s != null && s.player == player;
    }

    /** The limit that applies to this player — NONE for owner, admin and infinity mode. */
    public static int limit(Player player, EndlessInventory inv) {
        // The admin exemption applies only to a ServerPlayer.
        if (inv.isInfinityMode() || inv.isOwner(player)
                || (player instanceof ServerPlayer sp && EndInvManager.isAdmin(sp)))
            return WithdrawalQuota.NONE;
        SharingRights rights = inv.getWorkshopPolicy().sharingRights();
        return rights.quota().limitFor(player.getUUID(), rights);
    }

    public static boolean limited(Player player,
                                  EndlessInventory inv) {
        return limit(player, inv) != WithdrawalQuota.NONE;
    }

    /** The player's limit, usage in the current window and ticks until it ends. */
    public static Allowance allowance(ServerPlayer player, EndlessInventory inv) {
        return inv.withExclusiveItems(() -> {
            int limit = limit(player, inv);
            WithdrawalQuota quota = inv.getWorkshopPolicy().sharingRights().quota();
            long now = now(player);
            long window = now / quota.windowTicks();
            Usage u = inv.quotaUsage().get(player.getUUID());
            // Usage stored for another window counts as zero.
            int used = u != null && u.window() == window ? u.used() : 0;
            // Example: with 72,000-tick windows at tick 100,000, the window is 1; it ends at
            // 144,000, leaving 44,000 ticks.
            return new Allowance(limit, used,
                    (window + 1) * quota.windowTicks() - now);
        });
    }

    /**
     * How many of {@code count} items may be taken from the source within the active
     * scope. When the limit cuts the amount, the player is told once per scope.
     */
    public static int clampTake(SourceInventory source, int count) {
        Scope s = CURRENT.get();
        if (s == null || !(source instanceof EndlessInventory inv)) return count;
        int limit = limit(s.player, inv);
        if (limit == WithdrawalQuota.NONE) return count;
        // Clamped at 0 for when usage already exceeds the limit, e.g. after the limit was lowered.
        int left = Math.max(0, limit - current(s.player, inv).used());
        if (left >= count) return count;
        if (!s.told) {
            s.told = true;
            long ticks = allowanceTicksLeft(s.player, inv);
            s.player.sendOverlayMessage(Component.literal("Withdrawal limit reached: "
                    + left + " of " + limit + " items left, more in "
                    + Math.max(1L, (ticks + 1199L) / 1200L) + " min"));
        }
        return left;
    }

    /**
     * Books a change of the source within the active scope: a negative delta counts as
     * withdrawn, a positive one gives back at most what the player withdrew of that
     * item in the current window.
     */
    static void sourceChanged(SourceInventory source, ItemKey key, int delta) {
        Scope s = CURRENT.get();
        if (s == null || delta == 0 || !(source instanceof EndlessInventory inv)) return;
        // Changes by unlimited players are not booked, so their usage does not grow.
        if (limit(s.player, inv) == WithdrawalQuota.NONE) return;
        Usage u = current(s.player, inv);
        Map<ItemKey, Integer> withdrawn = new LinkedHashMap<>(u.withdrawn());
        int used = u.used();
        if (delta < 0) {
            // withdrawn: booked per item, so a return of one kind does not refund another
            used -= delta; // +n
            // Once MAX_ITEMS kinds are tracked, a new kind still counts toward the total. Putting
            // it back later refunds nothing.
            if (withdrawn.containsKey(key) || withdrawn.size() < Usage.MAX_ITEMS)
                withdrawn.merge(key, -delta, Integer::sum);
        } else {
            // put back: count only what has been withdrawn of THIS type — a kind that
            // has never been withdrawn has nothing to give back
            int back = Math.min(delta, withdrawn.getOrDefault(key, 0));
            if (back == 0) return;
            used -= back;
            if (withdrawn.get(key) == back) withdrawn.remove(key);
            else withdrawn.put(key, withdrawn.get(key) - back);
        }
        inv.quotaUsage().put(s.player.getUUID(),
                new Usage(u.window(), Math.max(0, used), withdrawn));
        inv.setChanged();
    }

    private static Usage current(ServerPlayer player, EndlessInventory inv) {
        // A change of windowMinutes changes the window index, so stored usage usually no longer
        // matches and counts restart.
        long window = now(player)
                / inv.getWorkshopPolicy().sharingRights().quota().windowTicks();
        Usage u = inv.quotaUsage().get(player.getUUID());
        // a new window starts back from zero
        return u != null && u.window() == window ? u : new Usage(window, 0, Map.of());
    }

    /** Ticks until the current window ends. */
    private static long allowanceTicksLeft(ServerPlayer player, EndlessInventory inv) {
        long w = inv.getWorkshopPolicy().sharingRights().quota().windowTicks();
        long now = now(player);
        return (now / w + 1) * w - now;
    }

    private static long now(ServerPlayer player) {
        return player.level().getServer().overworld().getGameTime();
    }

    /** Drops the usage of every window other than the one at {@code gameTime}. */
    public static void prune(EndlessInventory inv, long gameTime) {
        long window = gameTime / inv.getWorkshopPolicy().sharingRights().quota().windowTicks();
        // Keeps only entries whose window matches the one at gameTime.
        inv.quotaUsage().values().removeIf(u -> u.window() != window);
    }
}
