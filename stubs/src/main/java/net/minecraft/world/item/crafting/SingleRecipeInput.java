// Stand-in for Minecraft's SingleRecipeInput: the one item a cooking recipe reads.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) { }
