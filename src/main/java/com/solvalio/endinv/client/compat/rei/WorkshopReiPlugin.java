/*
 * Wires REI to the endless inventory. Exclusion zones for every container screen come from
 * RecipeViewers.extraAreas. A single transfer handler turns the + click of the four mapped vanilla
 * categories into a station switch and a recipe-id request. The focused stack under the cursor
 * comes from RecipeViewers.hovered. The handler checks and sends in one method, and REI's
 * isActuallyCrafting separates the check from the real transfer.
 */
package com.solvalio.endinv.client.compat.rei;

import com.solvalio.endinv.client.compat.RecipeViewers;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;

import dev.architectury.event.CompoundEventResult;

import java.util.Map;
import java.util.Optional;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandlerRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * REI integration.
 *
 * <p>The "+" click of each mapped vanilla category funnels into
 * {@link com.solvalio.endinv.client.compat.RecipeViewers#transfer}; other
 * categories are not handled here. Exclusion zones keep REI clear of the
 * endless inventory.
 */
public class WorkshopReiPlugin implements REIClientPlugin {

    /** Category identifier → station for the categories that can be transferred. */
    private static final Map<String, Station> STATIONS = Map.of(
            "minecraft:plugins/crafting", Station.CRAFTING,
            "minecraft:plugins/smelting", Station.FURNACE,
            "minecraft:plugins/smoking", Station.SMOKER,
            "minecraft:plugins/blasting", Station.BLAST_FURNACE);

    @Override
    public void registerExclusionZones(ExclusionZones zones) {
        // Converts each Rect2i into REI's Rectangle field for field; a screen with nothing to
        // avoid yields an empty list.
        zones.register(AbstractContainerScreen.class, screen -> RecipeViewers.extraAreas(screen).stream()
                .map(r -> new Rectangle(r.getX(), r.getY(), r.getWidth(), r.getHeight())).toList());
    }

    @Override
    public void registerTransferHandlers(TransferHandlerRegistry registry) {
        registry.register(new TransferHandler() {
            @Override
            public double getPriority() {
                return 10;
            }

            @Override
            public Result handle(Context context) {
                if (!(context.getMenu() instanceof EndlessInventoryMenu menu)) return Result.createNotApplicable();
                // The lookup key is the category identifier as a string: for example,
                // minecraft:plugins/smelting selects FURNACE, and any other category gives null.
                Station station = STATIONS.get(context.getDisplay().getCategoryIdentifier().getIdentifier().toString());
                // The display location is the recipe's id; a display without one cannot be named
                // to the server.
                Optional<Identifier> location = context.getDisplay().getDisplayLocation();
                // These cases return not applicable rather than failed, so no error tooltip is
                // produced for them.
                if (station == null || location.isEmpty()) return Result.createNotApplicable();

                Component problem = RecipeViewers.transferProblem(menu, station);
                // A problem becomes a failed result that carries the tooltip from transferProblem.
                if (problem != null) return Result.createFailed(problem);
                // When REI is only checking, passing the problem check is enough to report success
                // without sending anything.
                if (!context.isActuallyCrafting()) return Result.createSuccessful();

                // The display location becomes a key in the recipe registry, and REI's
                // stacked-crafting flag becomes maxTransfer.
                boolean sent = RecipeViewers.transfer(context.getContainerScreen(), menu, station,
                        ResourceKey.create(Registries.RECIPE, location.get()), context.isStackedCrafting());
                // A transfer that was sent blocks further handling; a refused one falls back to
                // not applicable.
                return sent
                        ? Result.createSuccessful().blocksFurtherHandling()
                        : Result.createNotApplicable();
            }
        });
    }

    @Override
    public void registerScreens(ScreenRegistry registry) {
        // Report the item under the cursor as the focused stack.
        registry.registerFocusedStack((screen, mouse) -> (CompoundEventResult) RecipeViewers.hovered(screen, mouse.x, mouse.y)
                .map(h -> CompoundEventResult.interruptTrue(EntryStacks.of(h.stack())))
                .orElseGet(CompoundEventResult::pass));
    }
}
