// Stand-in for JEI's IRecipeTransferContext: one press of JEI's transfer button: the open menu and
// screen, the recipe, whether all that fits is moved, and where the handler reports the outcome.
package mezz.jei.api.recipe.transfer;

import net.minecraft.client.gui.screens.Screen;

public interface IRecipeTransferContext<R, C> {
    C getContainer();
    Screen getScreen();
    R getRecipe();
    boolean isMaxTransfer();
    void completeRecipeTransfer(RecipeTransferResult result);
}
