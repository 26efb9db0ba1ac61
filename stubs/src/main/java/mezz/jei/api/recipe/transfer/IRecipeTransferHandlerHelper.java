// Stand-in for JEI's IRecipeTransferHandlerHelper: makes the errors a transfer handler returns.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createUserErrorWithTooltip(Component tooltip);
}
