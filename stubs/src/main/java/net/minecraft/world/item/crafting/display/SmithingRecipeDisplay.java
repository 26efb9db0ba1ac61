// Stand-in for Minecraft's SmithingRecipeDisplay: how the recipe book shows a smithing recipe.
package net.minecraft.world.item.crafting.display;

public record SmithingRecipeDisplay(SlotDisplay template, SlotDisplay base, SlotDisplay addition, SlotDisplay result) implements RecipeDisplay { }
