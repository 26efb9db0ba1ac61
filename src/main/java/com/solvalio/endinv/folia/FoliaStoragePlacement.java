package com.solvalio.endinv.folia;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.recipeTransferHelper.RecipeItemProvider;

import io.papermc.paper.inventory.recipe.ItemOrExact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/** Recipe-book placement for Folia: fills the crafting grid from the endless inventory's
 *  automation items and the player's main inventory, either as many as possible (makeAll)
 *  or one more than the smallest stack already in the grid. */
public final class FoliaStoragePlacement {

    /**
     * Static helpers only; there are no instances.
     */
    private FoliaStoragePlacement() {
    }

    /** Plans the fill, returns the grid's items to storage and places the ingredients.
     *  Returns false only when storage and player inventory together cannot craft the
     *  recipe once; otherwise the placement has been handled here. */
    public static boolean place(ServerPlayer sp, EndlessInventory endInv, Recipe<?> recipe,
                                List<Slot> inputs, List<Slot> clear,
                                int width, int height, boolean makeAll) {
        // "Does the recipe resolve at all" counts storage and player inventory only,
        // not the items currently on the grid.
        StackedItemContents avail = new StackedItemContents();
        // Two separate StackedItemContents are used. This one decides whether placement may
        // proceed at all, and leaving the grid out means a grid that already holds the ingredients
        // alone still returns false.
        avail.initializeExtras(recipe, null);
        RecipeItemProvider.fillStackedItemContents(endInv.getAutomationItems(), avail);
        RecipeItemProvider.fillStackedItemContents(playerInvItems(sp), avail);
        if (!avail.canCraft(recipe, null)) {
            return false;
        }
        // How MUCH to place: capacity counts grid + storage + player inventory.
        StackedItemContents capacity = new StackedItemContents();
        capacity.initializeExtras(recipe, null);
        RecipeItemProvider.fillStackedItemContents(endInv.getAutomationItems(), capacity);
        RecipeItemProvider.fillStackedItemContents(playerInvItems(sp), capacity);
        // Grid stacks are added so the planned amount also covers what clearing will return to
        // storage or the player.
        for (Slot s : inputs) {
            capacity.accountStack(s.getItem(), Integer.MAX_VALUE);
        }
        List<ItemOrExact> items = new ArrayList<>();
        int amount;
        if (makeAll) {
            amount = capacity.getBiggestCraftableStack(recipe, null);
            // If the biggest stack cannot be planned, true is returned with the grid untouched.
            if (!capacity.canCraft(recipe, amount, items::add)) {
                return true;
            }
        } else {
            // One more than the smallest stack already in the grid, or 1 for an empty grid.
            int held = Integer.MAX_VALUE;
            for (Slot s : inputs) {
                if (!s.getItem().isEmpty()) {
                    held = Math.min(held, s.getItem().getCount());
                }
            }
            // MAX_VALUE marks "no non-empty slot". For example, if the smallest grid stack is 3,
            // then 4 is tried, and if 4 cannot be planned, the fallback is 1.
            amount = held == Integer.MAX_VALUE ? 1 : held + 1;
            if (!capacity.canCraft(recipe, amount, items::add)) {
                items.clear();
                amount = 1;
                if (!capacity.canCraft(recipe, amount, items::add)) {
                    return true;
                }
            }
        }
        // Clamp to the smallest max stack size among the chosen ingredients.
        int clamped = amount;
        // Example: amount 64 with an ingredient that stacks to 16 gives 16.
        for (ItemOrExact ioe : items) {
            clamped = Math.min(clamped, ioe.getMaxStackSize());
        }
        if (clamped != amount) {
            amount = clamped;
            items.clear();
            // The ingredient choices were made for the larger amount, so they are planned again
            // for the clamped one.
            if (!capacity.canCraft(recipe, amount, items::add)) {
                return true;
            }
        }
        // Nothing leaves the grid unless everything fits back: items go into the storage via
        // addItem, and whatever it cannot take must fit into the player's inventory.
        if (!canTakeBack(sp, endInv, clear)) {
            // Returning true here leaves the grid and both inventories unchanged.
            return true;
        }
        for (Slot s : clear) {
            ItemStack cur = s.getItem();
            if (cur.isEmpty()) {
                continue;
            }
            // The slot is emptied before insertion, and storage receives a copy rather than the
            // slot's former stack object.
            s.set(ItemStack.EMPTY);
            ItemStack remain = endInv.addItem(cur.copy());
            if (!remain.isEmpty()) {
                // canTakeBack has already checked that this remainder fits in the main slots.
                sp.getInventory().placeItemBackInInventory(remain, Prediction.SERVER_ONLY);
            }
        }
        int perSlot = amount;
        PlaceRecipeHelper.placeRecipe(width, height, recipe, recipe.placementInfo().slotsToIngredientIndex(),
                (idx, slotIdx, gridX, gridY) -> {
                    // -1 marks a grid position with no ingredient.
                    if (idx == -1) return;
                    ItemOrExact ioe = items.get(idx);
                    ItemStack probe = probeFor(ioe);
                    Slot slot = inputs.get(slotIdx);
                    // Each used slot gets perSlot items, taken from storage first and then from
                    // the player's inventory.
                    int remaining = perSlot;
                    if (endInv.hasItem(probe)) {
                        while (remaining > 0) {
                            // Each take asks for at most what storage reports for the key. The
                            // loop ends on an empty result, so a short storage cannot spin
                            // forever.
                            ItemStack taken = endInv.takeItem(
                                    probe.copy(), Math.min(remaining, endInv.automationCount(ItemKey.asKey(probe))));
                            if (taken.isEmpty()) break;
                            addToSlot(slot, taken);
                            remaining -= taken.getCount();
                        }
                    }
                    if (remaining > 0) {
                        // If the player also lacks items, the slot ends up with fewer than
                        // perSlot.
                        takeFromPlayerInv(sp, ioe, remaining, slot);
                    }
                });
        return true;
    }

    /** Whether the grid items can all be returned: per key, what exceeds the storage's
     *  insertion capacity must fit into the player's 36 main slots. */
    private static boolean canTakeBack(ServerPlayer sp, EndlessInventory endInv, List<Slot> clear) {
        // Counts are summed per key as long, so several full slots of one item cannot overflow.
        Map<ItemKey, Long> totals = new HashMap<>();
        Map<ItemKey, ItemStack> samples = new HashMap<>();
        for (Slot s : clear) {
            ItemStack cur = s.getItem();
            if (cur.isEmpty()) continue;
            ItemKey key = ItemKey.asKey(cur);
            totals.merge(key, (long) cur.getCount(), Long::sum);
            samples.putIfAbsent(key, cur);
        }
        long emptySlots = 0;
        Inventory inv = sp.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (inv.getItem(i).isEmpty()) emptySlots++;
        }
        for (var e : totals.entrySet()) {
            // A negative insertion capacity counts as 0.
            long overflow = e.getValue() - Math.max(0, endInv.insertionCapacity(e.getKey()));
            if (overflow <= 0) continue;
            ItemStack sample = samples.get(e.getKey());
            long space = 0;
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                ItemStack st = inv.getItem(i);
                // Only stacks matching the key's first grid stack, including components, offer
                // partial space.
                if (!st.isEmpty() && ItemStack.isSameItemSameComponents(st, sample)) {
                    space += Math.max(0, st.getMaxStackSize() - st.getCount());
                }
            }
            long perEmpty = sample.getMaxStackSize();
            // Ceiling division. Example: overflow 100, partial space 20 and max stack 64 give (80
            // + 63) / 64 = 2 slots.
            long needSlots = overflow <= space ? 0 : (overflow - space + perEmpty - 1) / perEmpty;
            if (needSlots > emptySlots) return false;
            // Empty slots are used up across keys, so two keys never count the same slot.
            emptySlots -= needSlots;
        }
        return true;
    }

    /** Probe stack for lookups: the bare item, or a copy of the exact stack. */
    private static ItemStack probeFor(ItemOrExact ioe) {
        return switch (ioe) {
            case ItemOrExact.Item it -> new ItemStack(it.item());
            // The exact stack is copied so the probes and takes that follow work on their own
            // stack.
            case ItemOrExact.Exact ex -> ex.stack().copy();
        };
    }

    /** Non-empty stacks of the player's 36 main inventory slots. */
    private static List<ItemStack> playerInvItems(ServerPlayer sp) {
        Inventory inv = sp.getInventory();
        List<ItemStack> out = new ArrayList<>(Inventory.INVENTORY_SIZE);
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    /**
     * The existing stack is grown without checking item or max size. Callers put one ingredient
     * into each slot.
     */
    private static void addToSlot(Slot slot, ItemStack taken) {
        ItemStack cur = slot.getItem();
        if (cur.isEmpty()) {
            slot.set(taken);
        } else {
            cur.grow(taken.getCount());
        }
    }

    private static void takeFromPlayerInv(ServerPlayer sp, ItemOrExact ioe, int wanted, Slot slot) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < Inventory.INVENTORY_SIZE && wanted > 0; i++) {
            ItemStack invStack = inv.getItem(i);
            if (invStack.isEmpty()) continue;
            boolean matches = switch (ioe) {
                // Item matches any stack of that item whatever its components; Exact also requires
                // equal components.
                case ItemOrExact.Item it -> invStack.is(it.item());
                case ItemOrExact.Exact ex -> ItemStack.isSameItemSameComponents(invStack, ex.stack());
            };
            // A slot that already holds items takes only a stack with the same components, so
            // growing it loses none.
            if (!matches || !slot.getItem().isEmpty() && !ItemStack.isSameItemSameComponents(slot.getItem(), invStack)) continue;
            int take = Math.min(wanted, invStack.getCount());
            // The slot gets a copy of the stack itself, components included; then the live
            // inventory stack is shrunk in place.
            addToSlot(slot, invStack.copyWithCount(take));
            invStack.shrink(take);
            wanted -= take;
        }
    }
}
