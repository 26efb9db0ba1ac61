// Stand-in for Minecraft's Recipe: the type of the recipe registry's keys, which a recipe viewer's
// transfer names. No recipe is made or looked up through it yet.
package net.minecraft.world.item.crafting;

public interface Recipe<T> { }
