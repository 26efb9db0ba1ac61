/*
 * Registers the JEI side of the endless inventory. Four vanilla recipe types each get a
 * StationTransferHandler bound to the matching station. One generic handler for every container
 * screen forwards JEI's extra-area and ingredient-under-mouse queries to RecipeViewers. The
 * current JEI runtime is kept in a static field that JEI's runtime callbacks set and clear, so
 * other code can read it through runtime().
 */
package com.solvalio.endinv.client.compat.jei;

import com.solvalio.endinv.client.compat.RecipeViewers;
import com.solvalio.endinv.menu.Station;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * JEI integration.
 *
 * <p>Recipe transfers funnel into {@link StationTransferHandler} — one per
 * vanilla crafting category we have a station for. Extra areas keep JEI clear
 * of the endless inventory, and the item under the cursor is offered as a
 * clickable ingredient.
 */
@JeiPlugin
public class WorkshopJeiPlugin implements IModPlugin {

    /** The running JEI runtime, or {@code null} while none is available. */
    private static volatile @Nullable IJeiRuntime runtime;

    /**
     * Returns null before JEI reports a runtime and after it withdraws it, so callers must check
     * for null.
     */
    public static @Nullable IJeiRuntime runtime() {
        return runtime;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    @Override
    public Identifier getPluginUid() {
        // Fixed plugin id under the mod's namespace.
        return Identifier.fromNamespaceAndPath("emma_endinv", "workshop");
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // One helper is shared by all four handlers, and each handler is built with the same
        // recipe type it is registered under, so its getRecipeType agrees with the registration.
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        registration.addRecipeTransferHandler(new StationTransferHandler<>(RecipeTypes.CRAFTING, Station.CRAFTING, helper), RecipeTypes.CRAFTING);
        registration.addRecipeTransferHandler(new StationTransferHandler<>(RecipeTypes.SMELTING, Station.FURNACE, helper), RecipeTypes.SMELTING);
        registration.addRecipeTransferHandler(new StationTransferHandler<>(RecipeTypes.SMOKING, Station.SMOKER, helper), RecipeTypes.SMOKING);
        registration.addRecipeTransferHandler(new StationTransferHandler<>(RecipeTypes.BLASTING, Station.BLAST_FURNACE, helper), RecipeTypes.BLASTING);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Registered for every AbstractContainerScreen. extraAreas and hovered return nothing for
        // screens that are neither an endless inventory screen nor carry the attached framework,
        // so those screens are left as they were.
        registration.addGenericGuiContainerHandler(AbstractContainerScreen.class, new IGuiContainerHandler<AbstractContainerScreen<?>>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
                // Each area is a rectangle in GUI pixels; an endless inventory screen that has no
                // layout yet gives an empty list.
                return RecipeViewers.extraAreas(screen);
            }

            @Override
            public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(IClickableIngredientFactory factory, AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
                // Offer the hovered item with its area as a clickable ingredient.
                return RecipeViewers.hovered(screen, mouseX, mouseY)
                        .flatMap(h -> factory.createBuilder(h.stack()).buildWithArea(h.area()));
            }
        });
    }
}
