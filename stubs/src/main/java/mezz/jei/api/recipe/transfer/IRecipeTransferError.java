// Stand-in for JEI's IRecipeTransferError: why a transfer cannot be made, shown on the button.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferError {
    Component getTooltip();
}
