// Stand-in for JEI's IRecipeHolderType: a recipe type whose recipes are the game's recipe holders.
package mezz.jei.api.recipe.types;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface IRecipeHolderType<R extends Recipe<?>> extends IRecipeType<RecipeHolder<R>> { }
