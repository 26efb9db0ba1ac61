// Part of the menu stand-ins: the player's inventory and hotbar under a block's slots, and the
// shift-click the game's block menus share: from the block to the inventory, and between the
// inventory and the hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

final class PlayerSlots {
    private PlayerSlots() { }

    static void add(AbstractContainerMenu menu, Inventory inventory) {
        for (int i = 0; i < 27; i++) menu.addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) menu.addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    /** Moves the stack of slot {@code index}; the player's slots start at {@code first}. */
    static ItemStack quickMove(AbstractContainerMenu menu, int index, int first) {
        Slot slot = menu.slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int hotbar = first + 27, end = hotbar + 9;
        if (index < first) menu.moveItemStackTo(stack, first, end, true);
        else if (index < hotbar) menu.moveItemStackTo(stack, hotbar, end, false);
        else menu.moveItemStackTo(stack, first, hotbar, false);
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return ItemStack.EMPTY;
    }
}
