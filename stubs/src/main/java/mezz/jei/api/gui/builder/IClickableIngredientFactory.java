// Stand-in for JEI's IClickableIngredientFactory: makes the ingredient JEI offers under the mouse.
package mezz.jei.api.gui.builder;

import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

public interface IClickableIngredientFactory {
    Builder createBuilder(ItemStack stack);

    interface Builder {
        Optional<IClickableIngredient<ItemStack>> buildWithArea(Rect2i area);
    }
}
