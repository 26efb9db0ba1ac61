// Stand-in for Minecraft's FurnaceRecipeDisplay: how the recipe book shows a cooking recipe.
package net.minecraft.world.item.crafting.display;

public record FurnaceRecipeDisplay(SlotDisplay ingredient, SlotDisplay result) implements RecipeDisplay { }
