package com.solvalio.endinv.transfer;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModRegistries;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemState;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * "Auto-refill": when the last item in a hotbar or offhand slot is used up or breaks, this
 * draws the next matching stack from the player's endless inventory into the same slot.
 *
 * The feature is opt-in per player and can be disabled server-wide.
 *
 * A slot emptying alone is not taken as "used up": the item's `ITEM_USED` or `ITEM_BROKEN`
 * statistic must also have grown since the previous tick. Each tick we compare the live
 * statistics of every item that was in a watched slot last tick against the stored counts.
 */
public final class AutoRefill {

    /**
     * Hotbar slots 0–8, plus the offhand (slot 40) so an off-handed item refills too.
     */
    static final int[] SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8, Inventory.SLOT_OFFHAND};

    /** Most refills per server tick, shared by all players; the rest wait for a later tick. */
    public static final int PER_TICK = 64;

    /**
     * Each player's previous-tick slot stacks and their tracked stat counts — weakly held
     * so a watch can be dropped once the player is gone.
     */
    private static final Map<ServerPlayer, Watch> WATCHES = new WeakHashMap<>();

    /** The current tick's refill budget, shared by every player (see [#claim]). */
    private static final Object BUDGET_LOCK = new Object();
    /**
     * The initial value differs from the starting server tick count, so the first claim fills the
     * budget.
     */
    private static int budgetTick = Integer.MIN_VALUE;
    private static int budgetLeft;

    private AutoRefill() {
    }

    /** A player's watched slots as of the previous tick, plus that tick's `used`/`broken` stat counts. */
    static final class Watch {
        /**
         * Entries are indexed like SLOTS, not by inventory slot number: index 9 is slot 40.
         */
        final ItemStack[] held = new ItemStack[SLOTS.length];
        final int[] used = new int[SLOTS.length];
        final int[] broken = new int[SLOTS.length];

        Watch() {
            // Starting as EMPTY means a new watch never refills on its first tick. The before
            // stack is empty, so the slot counts as not yet seen.
            Arrays.fill(held, ItemStack.EMPTY);
        }
    }

    /** Whether this player has the auto-refill toggle on. */
    public static boolean optedIn(ServerPlayer player) {
        return ModRegistries.NbtAttachments.getSyncedConfig().computeIfAbsent(player).autoRefill();
    }

    /**
     * Checks one player's watched slots and refills any slot whose item was just used up.
     * Drops the player's [Watch] when auto-refill shouldn't run (feature disabled, player
     * disconnected, toggle off, spectator or infinite materials). Otherwise, for each [SLOTS]
     * slot that emptied while its item's statistics grew, pulls the next matching stack from
     * the endless inventory into the slot, rate-limited by [#claim].
     */
    public static void tick(ServerPlayer player) {
        if (!ServerConfigs.AUTO_REFILL.get() || player.hasDisconnected()
                || !optedIn(player) || player.isSpectator() || player.hasInfiniteMaterials()) {
            // Dropping the watch means a slot that empties while auto-refill is off is never
            // refilled later.
            synchronized (WATCHES) {
                WATCHES.remove(player);
            }
            return;
        }
        Watch watch;
        // WeakHashMap is not thread-safe, so every access is made under this lock.
        synchronized (WATCHES) {
            watch = WATCHES.computeIfAbsent(player, p -> new Watch());
        }
        Inventory inventory = player.getInventory();
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack now = inventory.getItem(SLOTS[i]);
            ItemStack before = watch.held[i];
            if (now.isEmpty() && !before.isEmpty() && consumed(player, watch, i, before.getItem())) {
                // Skipping record leaves the old held stack and stat baseline in place. The same
                // slot then still counts as consumed and is retried next tick.
                if (!claim(player)) continue; // Over budget — try again next tick.
                refill(player, SLOTS[i], before);
                // Re-read so the refilled stack becomes the new baseline. If nothing was refilled,
                // the slot is still empty and held is cleared, so no retry happens.
                now = inventory.getItem(SLOTS[i]);
            }
            record(player, watch, i, now);
        }
    }

    /**
     * Whether the item last held in slot [SLOTS] index `i` was used or broken, per the
     * statistics: its `used` or `broken` count has grown since it was last recorded.
     */
    private static boolean consumed(ServerPlayer player, Watch watch, int i, Item item) {
        ServerStatsCounter stats = player.getStats();
        // Strictly greater than the counts stored at the last record, so a slot emptied without
        // use or breakage does not trigger a refill.
        return stats.getValue(Stats.ITEM_USED.get(item)) > watch.used[i]
                || stats.getValue(Stats.ITEM_BROKEN.get(item)) > watch.broken[i];
    }

    /**
     * Updates [Watch] for slot `i` from the slot's current stack `now`: an emptied slot
     * clears the held stack; otherwise the item's stat counts are stored as the baseline for
     * the next [#consumed] check, and the held copy is replaced only when the count or
     * item/components changed.
     */
    private static void record(ServerPlayer player, Watch watch, int i, ItemStack now) {
        if (now.isEmpty()) {
            watch.held[i] = ItemStack.EMPTY;
            return;
        }
        ServerStatsCounter stats = player.getStats();
        watch.used[i] = stats.getValue(Stats.ITEM_USED.get(now.getItem()));
        watch.broken[i] = stats.getValue(Stats.ITEM_BROKEN.get(now.getItem()));
        ItemStack before = watch.held[i];
        // Copy only on change, to avoid a copy every tick. Wear changes the DAMAGE component,
        // which also counts as a change.
        if (now.getCount() != before.getCount() || !ItemStack.isSameItemSameComponents(now, before)) {
            watch.held[i] = now.copy();
        }
    }

    /**
     * Claims one unit of the per-tick [PER_TICK] refill budget if any remains this server
     * tick. The budget is shared across all players, so the total number of refills per tick
     * never exceeds [PER_TICK].
     */
    private static boolean claim(ServerPlayer player) {
        int tick = player.level().getServer().getTickCount();
        synchronized (BUDGET_LOCK) {
            if (tick != budgetTick) {
                budgetTick = tick;
                budgetLeft = PER_TICK;
            }
            if (budgetLeft <= 0) return false;
            budgetLeft--;
            return true;
        }
    }

    /**
     * The inventory to refill from: the player's endless inventory, or null unless three
     * checks pass: the server data must hold this very instance, [EndInvManager#canView]
     * must allow the player to view it, and the player must hold the
     * [SharingRights.Right#WITHDRAW] right for it.
     */
    @Nullable
    static EndlessInventory source(ServerPlayer player) {
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        return ServerLevelEndInv.getEndInvForPlayer(player)
                .filter(inv -> data != null && data.fromUUID(inv.getUuid()) == inv)
                .filter(inv -> EndInvManager.canView(player, inv))
                .filter(inv -> WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW))
                .orElse(null);
    }

    /**
     * Pulls at most one stack from the player's endless inventory into inventory `slot`,
     * provided the slot is still empty and the inventory has a match for what ran out. Runs
     * inside the inventory's exclusive-items frame, tracked by [PlayerSettlement], and
     * returns the number of items put in the slot.
     */
    static int refill(ServerPlayer player, int slot, ItemStack gone) {
        EndlessInventory inv = source(player);
        if (inv == null) return 0;
        return PlayerSettlement.track(player, () -> inv.withExclusiveItems(() -> {
            // Checked again inside the frame, because the slot may have been filled since tick saw
            // it empty.
            if (!player.getInventory().getItem(slot).isEmpty()) return 0;
            ItemKey key = choose(inv, gone);
            if (key == null) return 0;
            // For example, 100 stored with a max stack size of 64 takes 64. A tool with max stack
            // size 1 takes 1.
            int count = Math.min(inv.automationCount(key), key.toStack(1).getMaxStackSize());
            if (count <= 0) return 0;
            ItemStack taken = inv.takeItem(key, count);
            // takeItem may return nothing, and then the slot is left untouched.
            if (taken.isEmpty()) return 0;
            player.getInventory().setItem(slot, taken);
            return taken.getCount();
        }));
    }

    /**
     * The item to refill with, or null if none is available. A non-damageable stack is only
     * replaced by its exact key. For a damageable one, any stocked key of the same item
     * qualifies; keys whose components match apart from damage are preferred, then the one
     * with the most remaining durability.
     */
    @Nullable
    static ItemKey choose(EndlessInventory inv, ItemStack gone) {
        // Not damageable: a single exact key lookup
        if (!gone.isDamageableItem()) {
            ItemKey exact = ItemKey.asKey(gone);
            return inv.automationCount(exact) > 0 ? exact : null;
        }
        // Damageable: scan all stocked keys of the same item and score them
        ItemKey best = null;
        // Starting at the lowest int means the first qualifying key always becomes best.
        int bestScore = Integer.MIN_VALUE;
        // DAMAGE is removed from both sides, so wear alone does not make components count as
        // different.
        DataComponentPatch wanted = gone.getComponentsPatch().forget(dataComponentType -> dataComponentType == DataComponents.DAMAGE);
        for (Map.Entry<ItemKey, ItemState> entry : inv.getItemMap().entrySet()) {
            ItemKey key = entry.getKey();
            if (key.item() == gone.getItem() && entry.getValue().count() > 0 && inv.automationCount(key) > 0) {
                ItemStack candidate = key.toStack(1);
                boolean same = key.components().forget(dataComponentType -> dataComponentType == DataComponents.DAMAGE).equals(wanted);
                // The 1 << 20 (1048576) bonus outweighs any remaining durability below that. For
                // example, a matching key with 10 durability left scores 1048586, while a
                // non-matching key with 2000 left scores 2000.
                int score = (same ? 1 << 20 : 0) + (candidate.getMaxDamage() - candidate.getDamageValue());
                // Strictly greater, so on a tie the key met first in map iteration order is kept.
                if (score > bestScore) {
                    bestScore = score;
                    best = key;
                }
            }
        }
        return best;
    }
}
