// The console example's recipe viewers, a stand-in for JEI and REI running beside the client: the
// plugins the mod names under "jei_mod_plugin" and "rei_client" in fabric.mod.json are made and
// handed registrations that keep what they register. `screen` then prints what the viewers read of
// the open screen, and `transfer jei|rei <recipe id>` presses a viewer's transfer button for the
// recipe, as the client's copy of the recipes has it.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.architectury.event.CompoundEventResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.client.registry.transfer.TransferHandler;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferContext;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.recipe.transfer.RecipeTransferResult;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

@SuppressWarnings({"unchecked", "rawtypes"})
final class ConsoleViewers {
    private record JeiTransfer(IRecipeTransferHandler handler, IRecipeType<?> type) { }
    private record JeiScreens(Class<?> screenClass, IGuiContainerHandler handler) { }
    private record ReiZones(Class<?> screenClass, ExclusionZones.Provider provider) { }
    private record JeiError(Component getTooltip) implements IRecipeTransferError { }

    private static final List<JeiTransfer> JEI_TRANSFERS = new ArrayList<>();
    private static final List<JeiScreens> JEI_SCREENS = new ArrayList<>();
    private static final List<TransferHandler> REI_TRANSFERS = new ArrayList<>();
    private static final List<ReiZones> REI_ZONES = new ArrayList<>();
    private static final List<ScreenRegistry.FocusedStackProvider> REI_FOCUS = new ArrayList<>();
    private static RecipeManager recipes;

    private ConsoleViewers() { }

    /** Makes the viewer plugins the mod names and lets them register. */
    static void load(JsonObject entrypoints) throws ReflectiveOperationException {
        recipes = RecipeManager.fromClassPath();
        if (entrypoints.has("jei_mod_plugin")) for (JsonElement name : entrypoints.getAsJsonArray("jei_mod_plugin")) {
            IModPlugin plugin = (IModPlugin) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
            plugin.registerRecipeTransferHandlers(new IRecipeTransferRegistration() {
                @Override public IRecipeTransferHandlerHelper getTransferHelper() { return JeiError::new; }
                @Override public void addRecipeTransferHandler(IRecipeTransferHandler handler, IRecipeType type) { JEI_TRANSFERS.add(new JeiTransfer(handler, type)); }
            });
            plugin.registerGuiHandlers(new IGuiHandlerRegistration() {
                @Override public void addGenericGuiContainerHandler(Class screenClass, IGuiContainerHandler handler) { JEI_SCREENS.add(new JeiScreens(screenClass, handler)); }
            });
            // The runtime handed to the plugin overrides no method. JEI's real runtime gives the
            // plugin its recipe manager, ingredient overlays and its other managers.
            plugin.onRuntimeAvailable(new IJeiRuntime() { });
        }
        if (entrypoints.has("rei_client")) for (JsonElement name : entrypoints.getAsJsonArray("rei_client")) {
            REIClientPlugin plugin = (REIClientPlugin) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
            plugin.registerExclusionZones(new ExclusionZones() {
                @Override public void register(Class screenClass, Provider provider) { REI_ZONES.add(new ReiZones(screenClass, provider)); }
            });
            plugin.registerTransferHandlers(REI_TRANSFERS::add);
            plugin.registerScreens(REI_FOCUS::add);
        }
    }

    /** What the viewers read of the screen: the areas their overlays keep clear of, and the stack under the mouse. */
    static List<String> describe(Screen screen, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<>();
        List<Rect2i> jeiAreas = new ArrayList<>();
        Optional<IClickableIngredient<?>> ingredient = Optional.empty();
        IClickableIngredientFactory factory = stack -> area -> Optional.of(new IClickableIngredient<>() {
            @Override public ItemStack getIngredient() { return stack; }
            @Override public Rect2i getArea() { return area; }
        });
        for (JeiScreens registered : JEI_SCREENS) {
            if (!registered.screenClass().isInstance(screen)) continue;
            jeiAreas.addAll(registered.handler().getGuiExtraAreas((AbstractContainerScreen) screen));
            if (ingredient.isEmpty()) ingredient = registered.handler().getClickableIngredientUnderMouse(factory, (AbstractContainerScreen) screen, mouseX, mouseY);
        }
        if (!jeiAreas.isEmpty() || ingredient.isPresent())
            lines.add("JEI keeps clear of " + String.join(" ", jeiAreas.stream().map(r -> r.getX() + "," + r.getY() + "+" + r.getWidth() + "x" + r.getHeight()).toList())
                    + ingredient.map(i -> "; ingredient under the mouse: [" + ((ItemStack) i.getIngredient()).getHoverName().getString() + "]").orElse(""));
        List<Rectangle> reiZones = new ArrayList<>();
        for (ReiZones registered : REI_ZONES) if (registered.screenClass().isInstance(screen)) reiZones.addAll(registered.provider().provide(screen));
        EntryStack<?> focused = REI_FOCUS.stream().map(provider -> provider.provide(screen, new Point(mouseX, mouseY)))
                .filter(CompoundEventResult::interruptsFurtherEvaluation).map(result -> (EntryStack<?>) result.object()).findFirst().orElse(null);
        if (!reiZones.isEmpty() || focused != null)
            lines.add("REI keeps clear of " + String.join(" ", reiZones.stream().map(r -> r.x() + "," + r.y() + "+" + r.width() + "x" + r.height()).toList())
                    + (focused == null ? "" : "; focused stack: [" + ((ItemStack) focused.getValue()).getHoverName().getString() + "]"));
        return lines;
    }

    /** Presses the viewer's transfer button for the recipe with the client's open menu and screen. */
    static void transfer(Minecraft client, String viewer, String recipeId, Consumer<String> out) {
        RecipeHolder<?> recipe = recipes.byKey(ResourceKey.create(Registries.RECIPE, Identifier.parse(recipeId))).orElse(null);
        if (recipe == null) {
            out.accept("No recipe " + recipeId);
            return;
        }
        String type = recipe.value().getType().name();
        AbstractContainerMenu menu = client.player.containerMenu;
        Screen screen = client.gui.screen();
        if (viewer.equals("jei")) {
            for (JeiTransfer registered : JEI_TRANSFERS) {
                if (!registered.type().getUid().getPath().equals(type) || !registered.handler().getContainerClass().isInstance(menu)) continue;
                IRecipeTransferContext context = new IRecipeTransferContext() {
                    @Override public Object getContainer() { return menu; }
                    @Override public Screen getScreen() { return screen; }
                    @Override public Object getRecipe() { return recipe; }
                    // A transfer is never a max transfer here. JEI asks for one when the transfer
                    // button is shift-clicked, so a handler's move-as-many-as-possible path is not
                    // run from this console.
                    @Override public boolean isMaxTransfer() { return false; }
                    @Override public void completeRecipeTransfer(RecipeTransferResult result) { out.accept("JEI transfer: " + result); }
                };
                // The button shows an error before any press; a press transfers.
                IRecipeTransferError error = registered.handler().transferRecipe(context, false);
                if (error == null) error = registered.handler().transferRecipe(context, true);
                if (error != null) out.accept("JEI: " + error.getTooltip().getString());
                return;
            }
            out.accept("JEI has no transfer of " + recipeId + " into the open menu");
            return;
        }
        // This display carries only a category and a location. REI's real displays also list their
        // input and output entries, which REI's own handlers read from the display.
        Display display = new Display() {
            @Override public CategoryIdentifier<?> getCategoryIdentifier() { return CategoryIdentifier.of("minecraft:plugins/" + type); }
            @Override public Optional<Identifier> getDisplayLocation() { return Optional.of(recipe.id().identifier()); }
        };
        for (TransferHandler handler : REI_TRANSFERS.stream().sorted(Comparator.comparingDouble(TransferHandler::getPriority).reversed()).toList()) {
            TransferHandler.Result check = handler.handle(reiContext(menu, screen, display, false));
            if (!check.isApplicable()) continue;
            if (!check.isSuccessful()) {
                out.accept("REI: " + check.getError().getString());
                return;
            }
            out.accept("REI transfer: " + (handler.handle(reiContext(menu, screen, display, true)).isSuccessful() ? "SUCCESS" : "FAILED"));
            return;
        }
        out.accept("REI has no transfer of " + recipeId + " into the open menu");
    }

    private static TransferHandler.Context reiContext(AbstractContainerMenu menu, Screen screen, Display display, boolean crafting) {
        return new TransferHandler.Context() {
            @Override public AbstractContainerMenu getMenu() { return menu; }
            @Override public AbstractContainerScreen<?> getContainerScreen() { return screen instanceof AbstractContainerScreen<?> container ? container : null; }
            @Override public Display getDisplay() { return display; }
            @Override public boolean isActuallyCrafting() { return crafting; }
            // Crafting is never stacked here. REI reports stacked crafting when the transfer
            // button is shift-clicked, so only the single-set path of a handler is run.
            @Override public boolean isStackedCrafting() { return false; }
        };
    }
}
