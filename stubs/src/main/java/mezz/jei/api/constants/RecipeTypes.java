// Stand-in for JEI's RecipeTypes: its types of the vanilla recipes, named as the vanilla recipe types.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeHolderType;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;

/**
 * Only four vanilla types are defined here, while JEI's RecipeTypes also has others such as
 * stonecutting and campfire cooking.
 */
public final class RecipeTypes {
    public static final IRecipeHolderType<CraftingRecipe> CRAFTING = () -> Identifier.fromNamespaceAndPath("minecraft", "crafting");
    public static final IRecipeHolderType<SmeltingRecipe> SMELTING = () -> Identifier.fromNamespaceAndPath("minecraft", "smelting");
    public static final IRecipeHolderType<SmokingRecipe> SMOKING = () -> Identifier.fromNamespaceAndPath("minecraft", "smoking");
    public static final IRecipeHolderType<BlastingRecipe> BLASTING = () -> Identifier.fromNamespaceAndPath("minecraft", "blasting");

    private RecipeTypes() { }
}
