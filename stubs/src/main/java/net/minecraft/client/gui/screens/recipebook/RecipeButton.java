// Stand-in for Minecraft's RecipeButton: a recipe book button, showing its collection's first recipe.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class RecipeButton {
    private final RecipeCollection collection;
    final int x, y;

    RecipeButton(RecipeCollection collection, int x, int y) {
        this.collection = collection;
        this.x = x;
        this.y = y;
    }

    public RecipeCollection getCollection() { return collection; }

    /**
     * Always the first recipe; Minecraft's button cycles through them over time.
     */
    public RecipeDisplayId getCurrentRecipe() { return collection.getRecipes().getFirst().id(); }

    boolean isMouseOver(double mouseX, double mouseY) { return mouseX >= x && mouseY >= y && mouseX < x + 25 && mouseY < y + 25; }
}
