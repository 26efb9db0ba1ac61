// Stand-in for Minecraft's ChestMenu: a container's rows of nine above the player's inventory; a
// shift-click moves a stack between the two.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final int size;

    private ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container) {
        super(type, containerId);
        size = container.getContainerSize();
        for (int i = 0; i < size; i++) addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 85 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 143));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            if (index < size) moveItemStackTo(stack, size, slots.size(), true);
            else moveItemStackTo(stack, 0, size, false);
            if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
        }
        // Always EMPTY here; vanilla returns a copy of the stack before the move, or EMPTY when
        // nothing moved.
        return ItemStack.EMPTY;
    }

    /**
     * Always true here; vanilla asks the container's stillValid.
     */
    @Override
    public boolean stillValid(Player player) { return true; }
}
