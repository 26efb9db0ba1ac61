// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside a recipe-book screen, open or
// closed as the player's recipe book keeps it for the menu's kind of book; its pages of recipes are
// not drawn here. Before it is laid out on a screen it keeps its own state.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;

public class RecipeBookComponent<T extends RecipeBookMenu> {
    private boolean visible;
    private ClientRecipeBook book;
    private RecipeBookType type;

    public void init(Minecraft minecraft, RecipeBookType type) {
        this.book = minecraft.player.getRecipeBook();
        this.type = type;
    }

    public boolean isVisible() { return book == null ? visible : book.isOpen(type); }

    public void toggleVisibility() {
        if (book == null) visible = !visible;
        else book.setOpen(type, !book.isOpen(type));
    }
}
