package com.solvalio.endinv.menu.page.pageManager;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A shift-click from the Workshop page: a stack taken out of the Workshop goes into the open
 * menu's own slots, never the player's inventory, first onto stacks of the same item, then into
 * empty slots, as far as each slot allows.
 */
public class PageQuickMoveHandler {
    private final AbstractContainerMenu menu;

    public PageQuickMoveHandler(AbstractContainerMenu menu) {
        this.menu = menu;
    }

    /**
     * Moves what fits of {@code stack} into the menu's non-player slots, in slot order, and
     * returns the remainder: the same stack, shrunk by what moved (empty when all of it did).
     */
    public ItemStack quickMoveFromPage(ItemStack stack) {
        // Two passes, as a shift-click fills: topping up matching stacks first keeps the items
        // together instead of opening a new stack beside a half-full one.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (Slot slot : menu.slots) {
                if (stack.isEmpty()) break;
                // The stack leaves the Workshop for the open container; the player's inventory
                // slots of the menu are left alone.
                if (slot.container instanceof Inventory || !slot.isActive()) continue;
                ItemStack here = slot.getItem();
                boolean fits = pass == 0 ? !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) : here.isEmpty();
                // safeInsert applies the slot's own rules (mayPlace, its stack limit) and shrinks
                // the stack by what went in.
                if (fits) stack = slot.safeInsert(stack, stack.getCount());
            }
        }
        return stack;
    }
}
