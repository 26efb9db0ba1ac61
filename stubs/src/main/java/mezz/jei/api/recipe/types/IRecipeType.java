// Stand-in for JEI's IRecipeType: a kind of recipe JEI shows, named by its uid.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
