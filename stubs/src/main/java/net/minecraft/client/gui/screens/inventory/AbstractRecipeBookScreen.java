// Stand-in for Minecraft's AbstractRecipeBookScreen: a container screen with the recipe book beside
// it, which its toggle opens and closes.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    protected final RecipeBookComponent<T> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<T> recipeBook, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBook;
    }

    protected void onRecipeBookButtonClick() { recipeBookComponent.toggleVisibility(); }
}
