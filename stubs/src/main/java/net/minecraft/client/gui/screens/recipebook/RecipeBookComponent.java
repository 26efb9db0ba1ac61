// Stand-in for Minecraft's RecipeBookComponent: the recipe book beside a recipe-book screen, open
// or closed; its pages of recipes are not drawn here.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.world.inventory.RecipeBookMenu;

public class RecipeBookComponent<T extends RecipeBookMenu> {
    private boolean visible;

    public boolean isVisible() { return visible; }
    public void toggleVisibility() { visible = !visible; }
}
