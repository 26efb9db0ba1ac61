// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, open whenever no
// other menu is. Slots in vanilla's order: 0 the crafting result (no recipes here, so always
// empty), 1-4 the 2x2 crafting grid, 5-8 the armour (head first), 9-35 the main inventory, 36-44
// the hotbar, 45 the offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractCraftingMenu {
    private final CraftingGrid craftSlots = new CraftingGrid();

    private static final class CraftingGrid extends SimpleContainer implements CraftingContainer {
        CraftingGrid() { super(4); }
    }

    public InventoryMenu(Inventory inventory) {
        super(null, 0, 2, 2);
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
                // Any item may go in; the stand-in does not know which items are worn where.
                @Override public int getMaxStackSize(ItemStack stack) { return 1; }
            });
        }
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    public CraftingContainer getCraftSlots() { return craftSlots; }

    /** Main inventory to hotbar, hotbar to main inventory, anything else to either. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false)
                : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        slot.onTake(player, stack);
        return before;
    }

    @Override
    public boolean stillValid(Player player) { return true; }
}
