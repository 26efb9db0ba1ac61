// Stand-in for Minecraft's BlastingRecipe: a cooking recipe of the blasting type.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) { super(ingredient, result, cookingTime); }

    @Override
    public RecipeType<BlastingRecipe> getType() { return RecipeType.BLASTING; }
}
