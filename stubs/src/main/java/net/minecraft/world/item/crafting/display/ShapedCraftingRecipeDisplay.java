// Stand-in for Minecraft's ShapedCraftingRecipeDisplay: how the recipe book shows a shaped crafting recipe: its pattern's cells, row by row.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result) implements RecipeDisplay { }
