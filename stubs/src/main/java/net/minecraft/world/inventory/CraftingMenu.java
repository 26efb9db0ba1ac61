// Stand-in for Minecraft's CraftingMenu: a crafting table's grid above the player's inventory.
// Slot 0 is the result, 1-9 the grid, 10-36 the inventory and 37-45 the hotbar. The stand-in works
// out no result; the grid's items go back to the player when the menu closes.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractCraftingMenu {
    private final SimpleContainer grid = new SimpleContainer(9);

    public CraftingMenu(int containerId, Inventory inventory) {
        super(MenuType.CRAFTING, containerId, 3, 3);
        addSlot(new Slot(new SimpleContainer(1), 0, 124, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        for (int i = 0; i < 9; i++) addSlot(new Slot(grid, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        PlayerSlots.add(this, inventory);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return PlayerSlots.quickMove(this, index, 10); }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = grid.removeItemNoUpdate(i);
            if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack, net.minecraft.util.Prediction.SERVER_ONLY);
        }
    }
}
