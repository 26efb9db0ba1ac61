// Stand-in for Minecraft's ShapelessCraftingRecipeDisplay: how the recipe book shows a shapeless crafting recipe.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result) implements RecipeDisplay { }
