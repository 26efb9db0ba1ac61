/*
 * Bridges one JEI recipe type to one endless inventory station. Both transferRecipe entry points
 * first ask RecipeViewers.transferProblem whether the station can take a transfer, and turn any
 * problem into a user-facing error tooltip. Only when doTransfer is set do they call
 * RecipeViewers.transfer with the recipe's id, so that the server places the items. A null return
 * tells JEI there is no error.
 */
package com.solvalio.endinv.client.compat.jei;

import com.solvalio.endinv.client.compat.RecipeViewers;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferContext;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import mezz.jei.api.recipe.types.IRecipeHolderType;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * One vanilla recipe viewer category funneled into one endless inventory
 * station. The handler only sends the recipe id to the server; placing the
 * recipe is left to the server.
 */
final class StationTransferHandler<R extends Recipe<?>> implements IRecipeTransferHandler<EndlessInventoryMenu, RecipeHolder<R>> {

    /**
     * Recipe type this handler answers for; WorkshopJeiPlugin registers the handler under this
     * same type.
     */
    private final IRecipeHolderType<R> type;
    /**
     * Station that every recipe of this type is switched to and placed into.
     */
    private final Station station;
    /**
     * Builds the error that is returned when transferProblem reports a tooltip.
     */
    private final IRecipeTransferHandlerHelper helper;

    StationTransferHandler(IRecipeHolderType<R> type, Station station, IRecipeTransferHandlerHelper helper) {
        this.type = type;
        this.station = station;
        this.helper = helper;
    }

    @Override
    public Class<? extends EndlessInventoryMenu> getContainerClass() {
        return EndlessInventoryMenu.class;
    }

    @Override
    public Optional<MenuType<EndlessInventoryMenu>> getMenuType() {
        // No menu type is given, so the handler is bound to EndlessInventoryMenu only through
        // getContainerClass.
        return Optional.empty();
    }

    @Override
    public IRecipeType<RecipeHolder<R>> getRecipeType() {
        return type;
    }

    public @Nullable IRecipeTransferError transferRecipe(IRecipeTransferContext<RecipeHolder<R>, EndlessInventoryMenu> context, boolean doTransfer) {
        Component problem = RecipeViewers.transferProblem(context.getContainer(), station);
        if (problem != null) {
            return helper.createUserErrorWithTooltip(problem);
        }
        // With doTransfer false JEI is only checking, and reaching this line means there is no
        // problem, so nothing is sent.
        if (!doTransfer) return null;
        boolean sent = RecipeViewers.transfer(context.getScreen(), context.getContainer(), station,
                context.getRecipe().id(), context.isMaxTransfer());
        // A refused station switch, or a different active station without our screen, makes
        // transfer return false, and that is reported as REJECTED.
        context.completeRecipeTransfer(sent ? RecipeTransferResult.SUCCESS : RecipeTransferResult.REJECTED);
        return null;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(EndlessInventoryMenu container, RecipeHolder<R> recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
        Component problem = RecipeViewers.transferProblem(container, station);
        if (problem != null) {
            return helper.createUserErrorWithTooltip(problem);
        }
        if (doTransfer) {
            // No screen given — transfer() looks up the open one.
            RecipeViewers.transfer(null, container, station, recipe.id(), maxTransfer);
        }
        return null;
    }
}
