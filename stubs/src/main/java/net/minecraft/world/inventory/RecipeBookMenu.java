// Stand-in for Minecraft's RecipeBookMenu: a menu the recipe book places recipes into.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeHolder;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
    }

    /** Places the recipe, as many times as fit when {@code useMaxItems}; what the client shows next. */
    public abstract PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, RecipeHolder<?> recipe,
                                                    ServerLevel level, Inventory inventory);

    /** The book this menu shows; a crafting one unless the menu says otherwise. */
    public RecipeBookType getRecipeBookType() { return RecipeBookType.CRAFTING; }

    public enum PostPlaceAction { NOTHING, PLACE_GHOST_RECIPE }
}
