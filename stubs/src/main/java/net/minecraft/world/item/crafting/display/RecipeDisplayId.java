// Stand-in for Minecraft's RecipeDisplayId: the number a client's recipe book knows a recipe by.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) { }
