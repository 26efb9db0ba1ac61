// Stand-in for Minecraft's RecipeDisplay: how a client's recipe book shows a recipe.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay { }
