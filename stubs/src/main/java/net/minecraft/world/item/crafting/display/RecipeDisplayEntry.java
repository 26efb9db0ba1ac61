// Stand-in for Minecraft's RecipeDisplayEntry: a recipe in a client's recipe book: its number and
// how it is shown.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display) { }
