// Stand-in for Minecraft's ServerboundPlaceRecipePacket: a client's recipe book asks to place a
// recipe into its open menu, as many times as fit when useMaxItems (a shift-click).
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record ServerboundPlaceRecipePacket(int containerId, ResourceKey<Recipe<?>> recipe, boolean useMaxItems) { }
