// Stand-in for Minecraft's RecipeDisplay: how a client's recipe book shows a recipe: its result,
// and in each kind of display its ingredients.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();
}
