package com.solvalio.endinv.transfer;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.manage.EndInvManager;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.page.pageManager.PageMetaDataManager;
import com.solvalio.endinv.menu.page.pageManager.PageQuickMoveHandler;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WithdrawalQuotas;
import com.solvalio.endinv.workshop.WorkshopPermissions;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Server-side item-transfer primitives between a player's slots and their Workshop.
 * Each transfer runs under the Workshop's lock and is checked against the player's
 * deposit/withdraw rights.
 */
public final class MenuTransfers {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Per-player budget of slot-derived mutations. */
    private static final Map<ServerPlayer, TickWorkBudget> BUDGETS = new WeakHashMap<>();

    private MenuTransfers() {}

    /** Admits up to {@code requested} mutations for {@code player} this tick. */
    public static int claim(final ServerPlayer player, final int requested) {
        // WeakHashMap is not thread-safe, so every read and write goes through this lock. Its weak
        // keys let the budget of a player object no longer referenced elsewhere be collected.
        synchronized (BUDGETS) {
            // The budget is keyed to the server tick count, so a new tick refills it whichever
            // thread asks.
            return BUDGETS.computeIfAbsent(player, key -> new TickWorkBudget())
                    .claim(player.level().getServer().getTickCount(), requested);
        }
    }

    /** The last refusal logged for a player, and when. */
    private record Refusal(String reason, long loggedAt) {}

    /**
     * Keyed by UUID, so entries outlive the player object until forget removes them.
     */
    private static final Map<UUID, Refusal> LAST_REFUSAL = new ConcurrentHashMap<>();
    /** How often the same refusal may be re-logged for one player. */
    private static final long REFUSAL_LOG_INTERVAL_MS = 60_000;

    /**
     * The Workshop a transfer must act on, or null (logging the refusal) when the
     * player has no usable one. The page attachment is re-validated against the open
     * menu and dropped when stale; without one, the player's own selected Workshop is
     * used if it is still registered and the player may view it.
     */
    public static EndlessInventory current(final ServerPlayer player) {
        return resolve(player, true);
    }

    /** Like {@link #current}, but without logging refusals. */
    public static EndlessInventory currentQuiet(final ServerPlayer player) {
        return resolve(player, false);
    }

    private static EndlessInventory resolve(final ServerPlayer player, final boolean log) {
        if (player.hasDisconnected()) {
            return refuse(player, log, "player has disconnected");
        }
        // A source the player explicitly chose to view wins outright.
        Optional<EndlessInventory> viewed = ServerLevelEndInv.checkAndGetManagerForPlayer(player)
                .map(attachment -> (EndlessInventory) attachment.getSourceInventory());
        if (viewed.isPresent()) {
            return viewed.get();
        }
        // Trust only an attachment minted for the container that is open now, and
        // dispose of a stale one.
        PageMetaDataManager attachment = ServerLevelEndInv.PAGE_META_DATA_MANAGER.get(player);
        // Compared by identity. An attachment minted for an earlier instance of the open menu
        // counts as stale even if the menu has the same type.
        if (attachment != null && attachment.getMenu() != player.containerMenu) {
            ServerLevelEndInv.PAGE_META_DATA_MANAGER.remove(player, attachment);
            LOGGER.debug("Dropped stale Workshop attachment for {} (its container is no longer open)",
                    player.getName().getString());
            attachment = null;
        }
        // Any open container other than the player's own inventory is refused here. Only an
        // explicitly viewed source, handled above, gets past another container.
        if (player.containerMenu != player.inventoryMenu) {
            return refuse(player, log, "open container " + player.containerMenu.getClass().getSimpleName()
                    + " has no usable Workshop attached");
        }
        if (!player.inventoryMenu.stillValid(player)) {
            return refuse(player, log, "inventory menu is not valid");
        }
        if (attachment != null) {
            // Open inventory menu with an attachment that was rejected: access was
            // revoked or the storage has attaching disabled.
            return refuse(player, log, "the Workshop attached to the inventory was rejected"
                    + " (access revoked or attaching disabled)");
        }
        // Fall back to the player's own selected Workshop, if it is still registered
        // and the player may view it.
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        // The identity check requires the selected instance to be the one registered now, not a
        // replaced object with the same UUID. With no level data, nothing passes.
        EndlessInventory own = ServerLevelEndInv.getEndInvForPlayer(player)
                .filter(inv -> data != null && data.fromUUID(inv.getUuid()) == inv)
                .filter(inv -> EndInvManager.canView(player, inv))
                .orElse(null);
        return own != null ? own : refuse(player, log, "no selected Workshop the player can view");
    }

    private static EndlessInventory refuse(final ServerPlayer player, final boolean log, final String reason) {
        if (!log) {
            return null;
        }
        // Each distinct reason is logged at most once per interval for a player.
        long now = System.currentTimeMillis();
        Refusal last = LAST_REFUSAL.get(player.getUUID());
        // Only the last reason is kept per player. Two alternating reasons therefore log on every
        // call, while a repeated one is held back for the interval.
        if (last == null || !last.reason().equals(reason) || now - last.loggedAt() >= REFUSAL_LOG_INTERVAL_MS) {
            LAST_REFUSAL.put(player.getUUID(), new Refusal(reason, now));
            LOGGER.warn("Workshop transfer from {} refused: {}"
                    + " (repeats are logged at most once a minute)", player.getName().getString(), reason);
        }
        return null;
    }

    /** Drops the per-player refusal and budget memory. */
    public static void forget(final ServerPlayer player) {
        LAST_REFUSAL.remove(player.getUUID());
        synchronized (BUDGETS) {
            BUDGETS.remove(player);
        }
    }

    /**
     * Runs a transfer inside the open menu's station-transfer scope when the open menu
     * is an {@link EndlessInventoryMenu}; otherwise runs it directly.
     */
    private static void inStation(final ServerPlayer player, final Runnable write) {
        // withStationTransfer takes a value-returning body, hence the null below.
        if (player.containerMenu instanceof EndlessInventoryMenu menu) {
            menu.withStationTransfer(() -> {
                write.run();
                return null;
            });
        } else {
            write.run();
        }
    }

    /**
     * Moves {@code slot}'s stack into the Workshop as far as retention, capacity and the
     * deposit right permit, holding the Workshop lock throughout. The stack is removed
     * through the slot so the normal slot callbacks fire; any remainder stays in the slot.
     */
    public static void depositSlot(final ServerPlayer player, final EndlessInventory inv,
                                   final Slot slot) {
        // The Workshop lock is always taken before the station scope is entered.
        inv.withExclusiveItems(() -> {
            inStation(player, () -> depositSlotLocked(player, inv, slot));
            return null;
        });
    }

    private static void depositSlotLocked(final ServerPlayer player, final EndlessInventory inv,
                                          final Slot slot) {
        if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.DEPOSIT)
                || !slot.isActive() || !slot.mayPickup(player) || !slot.hasItem()) {
            return;
        }
        ItemStack existing = slot.getItem();
        ItemKey key = ItemKey.asKey(existing);
        int movable = existing.getCount();
        // From the player's own inventory, keep back the amount of this item type that
        // the Workshop policy retains, counted across all of their slots.
        if (slot.container == player.getInventory()) {
            // This sums every matching stack the player carries, not just this slot. Example: 192
            // carried and 100 retained leaves 92 movable, so a 64 stack moves whole. With 150
            // retained, only 42 moves.
            int carriedTotal = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack carried = player.getInventory().getItem(i);
                if (!carried.isEmpty() && ItemKey.asKey(carried).equals(key)) {
                    carriedTotal += carried.getCount();
                }
            }
            // Slots of other containers skip retention and are limited only by capacity.
            int retained = inv.getWorkshopPolicy().retained(key);
            movable = Math.min(movable, Math.max(0, carriedTotal - retained));
        }
        // Zero or negative capacity, or nothing left after retention, moves nothing.
        int remaining = Math.min(movable, inv.insertionCapacity(key));
        if (remaining <= 0) {
            return;
        }
        // safeTake goes through the slot's own pickup rules and can hand back less, or nothing.
        ItemStack taken = slot.safeTake(remaining, remaining, player);
        if (!taken.isEmpty()) {
            ItemStack excess = inv.addItem(taken);
            if (!excess.isEmpty()) { // Capacity was checked above; a leftover must not vanish silently.
                throw new IllegalStateException("Reserved deposit capacity changed during transfer");
            }
        }
    }

    /**
     * Moves up to {@code limit} of {@code key} out of the Workshop and into the open menu
     * via a quick-move, under the Workshop lock. A missing withdraw right moves nothing.
     * Returns the count actually placed into the menu.
     */
    public static int withdrawToMenu(final ServerPlayer player, final EndlessInventory inv,
                                     final ItemKey key, final int limit) {
        return inv.withExclusiveItems(() -> withdrawToMenuLocked(player, inv, key, limit));
    }

    private static int withdrawToMenuLocked(final ServerPlayer player, final EndlessInventory inv,
                                            final ItemKey key, final int limit) {
        if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW)) {
            return 0;
        }
        // The amount is the smallest of automationCount, limit and one item stack. Example: limit
        // 100, stack size 64, automation count 30 gives 30.
        ItemStack taken = inv.takeItem(key, Math.min(inv.automationCount(key), Math.min(limit, key.toStack(1).getMaxStackSize())));
        if (taken.isEmpty()) {
            return 0;
        }
        int before = taken.getCount();
        ItemStack remainder = new PageQuickMoveHandler(player.containerMenu).quickMoveFromPage(taken);
        if (!remainder.isEmpty()) {
            inv.addItem(remainder); // Whatever did not fit goes back into the Workshop.
        }
        // This is the count that landed in the menu, which can be 0 when nothing fitted.
        return before - remainder.getCount();
    }

    /**
     * Exchanges {@code slot}'s stack with up to one stack of the Workshop's {@code key}
     * through the slot API, changing nothing when either side cannot be done.
     */
    public static void swapSlot(final ServerPlayer player, final EndlessInventory inv,
                                final ItemKey key, final Slot slot) {
        inv.withExclusiveItems(() -> {
            inStation(player, () -> swapSlotLocked(player, inv, key, slot));
            return null;
        });
    }

    private static void swapSlotLocked(final ServerPlayer player, final EndlessInventory inv,
                                       final ItemKey key, final Slot slot) {
        // A swap both puts in and takes out, so it needs both rights.
        if (!WorkshopPermissions.allows(player, inv, SharingRights.Right.DEPOSIT)
                || !WorkshopPermissions.allows(player, inv, SharingRights.Right.WITHDRAW) || !slot.isActive()) {
            return;
        }
        // Snapshot the slot and size the incoming stack by the Workshop's count and the
        // slot's limits.
        ItemStack carried = slot.getItem().copy();
        int pile = inv.getStackWithZeroCount(key).count();
        // The incoming stack is the smallest of the Workshop's count, the item's stack size and
        // the slot's limit. Example: 200 held, stack size 64, slot limit 16 gives 16.
        ItemStack out = pile > 0
                ? key.toStack(Math.min(pile, Math.min(key.toStack(1).getMaxStackSize(),
                        slot.getMaxStackSize(key.toStack(1)))))
                : ItemStack.EMPTY;
        // && binds tighter than ||. This refuses when the old stack cannot be picked up or the new
        // one cannot be placed.
        if (!carried.isEmpty() && !slot.mayPickup(player)
                || !out.isEmpty() && !slot.mayPlace(out)) {
            return; // Refuse rather than perform half an exchange.
        }
        if (!carried.isEmpty() && inv.insertionCapacity(ItemKey.asKey(carried)) < carried.getCount()) {
            return; // The old stack must fit into the Workshop.
        }
        // With nothing to take out, the swap becomes a plain deposit, including the retention
        // rule.
        if (out.isEmpty()) {
            depositSlot(player, inv, slot);
            return;
        }
        // With the quota used up, the slot and Workshop stay as they were.
        if (WithdrawalQuotas.limited(player, inv) && WithdrawalQuotas.allowance(player, inv).left() == 0) {
            WithdrawalQuotas.clampTake(inv, 1);
            return; // Nothing deposited either: no one-sided reorganisation
        }
        if (!carried.isEmpty()) {
            // If the whole old stack cannot be removed, nothing has been changed in the Workshop
            // yet.
            Optional<ItemStack> removed = slot.tryRemove(carried.getCount(), carried.getCount(), player);
            if (removed.isEmpty()) {
                return;
            }
            inv.addItem(removed.get());
        }
        ItemStack incoming = inv.takeItem(key, out.getCount());
        // onTake receives the snapshot taken before the swap, so pickup callbacks see the stack
        // that left.
        slot.setByPlayer(incoming);
        if (!carried.isEmpty()) {
            slot.onTake(player, carried);
        }
    }

}
