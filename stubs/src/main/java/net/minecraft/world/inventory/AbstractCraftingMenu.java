// Stand-in for Minecraft's AbstractCraftingMenu: a recipe-book menu with a crafting grid, the
// crafting table's 3x3 or the inventory's 2x2, whose slots follow the result in slot 0. Its own
// placement lays nothing out: a recipe the main inventory and the grid cannot make is shown as a
// ghost recipe.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class AbstractCraftingMenu extends RecipeBookMenu {
    private final int width, height;

    protected AbstractCraftingMenu(MenuType<?> type, int containerId, int width, int height) {
        super(type, containerId);
        this.width = width;
        this.height = height;
    }

    public List<Slot> getInputGridSlots() { return slots.subList(1, 1 + width * height); }
    public int getGridWidth() { return width; }
    public int getGridHeight() { return height; }

    @Override
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, RecipeHolder<?> recipe, ServerLevel level, Inventory inventory) {
        StackedItemContents contents = new StackedItemContents();
        for (int i = 0; i < 36; i++) contents.accountStack(inventory.getItem(i), Integer.MAX_VALUE);
        for (Slot slot : getInputGridSlots()) contents.accountStack(slot.getItem(), Integer.MAX_VALUE);
        return contents.canCraft(recipe.value(), null) ? PostPlaceAction.NOTHING : PostPlaceAction.PLACE_GHOST_RECIPE;
    }
}
