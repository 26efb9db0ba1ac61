// Stand-in for Minecraft's FurnaceMenu: a furnace's input (0), fuel (1) and result (2) above the
// player's inventory (3-29) and hotbar (30-38). The stand-in's furnace does not cook.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends RecipeBookMenu {
    public FurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3));
    }

    public FurnaceMenu(int containerId, Inventory inventory, Container furnace) {
        super(MenuType.FURNACE, containerId);
        addSlot(new Slot(furnace, 0, 56, 17));
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });
        PlayerSlots.add(this, inventory);
    }

    @Override
    public RecipeBookType getRecipeBookType() { return RecipeBookType.FURNACE; }

    /**
     * Here shift-clicks never fill the furnace; vanilla sends smeltable items to the input and
     * fuel to the fuel slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return PlayerSlots.quickMove(this, index, 3); }

    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, net.minecraft.world.item.crafting.RecipeHolder<?> recipe,
                                           net.minecraft.server.level.ServerLevel level, Inventory inventory) {
        // Places nothing here; vanilla moves the ingredients in.
        return PostPlaceAction.NOTHING;
    }
}
