// Stand-in for Minecraft's RecipeCollection: the recipes one button of the recipe book stands for.
package net.minecraft.client.gui.screens.recipebook;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class RecipeCollection {
    private final List<RecipeDisplayEntry> recipes;

    public RecipeCollection(List<RecipeDisplayEntry> recipes) { this.recipes = List.copyOf(recipes); }

    public List<RecipeDisplayEntry> getRecipes() { return recipes; }
}
