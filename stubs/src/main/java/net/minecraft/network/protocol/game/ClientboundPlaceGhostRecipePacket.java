// Stand-in for Minecraft's ClientboundPlaceGhostRecipePacket: shows a recipe the player lacks items
// for as ghost items in the grid.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.crafting.display.RecipeDisplay;

public record ClientboundPlaceGhostRecipePacket(int containerId, RecipeDisplay recipeDisplay) { }
