// Stand-in for Minecraft's StonecutterRecipeDisplay: how the recipe book shows a stonecutter recipe.
package net.minecraft.world.item.crafting.display;

public record StonecutterRecipeDisplay(SlotDisplay input, SlotDisplay result) implements RecipeDisplay { }
