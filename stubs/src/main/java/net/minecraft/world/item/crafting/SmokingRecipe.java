// Stand-in for Minecraft's SmokingRecipe: a cooking recipe of the smoking type.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class SmokingRecipe extends AbstractCookingRecipe {
    public SmokingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) { super(ingredient, result, cookingTime); }

    @Override
    public RecipeType<SmokingRecipe> getType() { return RecipeType.SMOKING; }
}
