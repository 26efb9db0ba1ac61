package com.solvalio.endinv.client.gui;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.bg.FromResource;
import com.solvalio.endinv.client.gui.page.DisplayPage;
import com.solvalio.endinv.client.gui.workshop.BoundBookPage;
import com.solvalio.endinv.client.gui.workshop.MaskedProgressSprites;
import com.solvalio.endinv.client.gui.workshop.StorageGridGeometry;
import com.solvalio.endinv.client.gui.workshop.ThemeDefinition;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.client.gui.workshop.ThemedPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.client.gui.workshop.WorkshopPanels;
import com.solvalio.endinv.client.gui.workshop.WorkshopTheme;
import com.solvalio.endinv.menu.AnvilStation;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.mixin.SlotPositionAccessor;
import com.solvalio.endinv.network.payloads.toServer.AnvilNamePayload;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.workshop.StorageTagRequestPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * The Workshop screen over {@link EndlessInventoryMenu}. {@link WorkshopLayout} places the page of
 * stored items (the client's copy of the storage, narrowed by the search box), the search box in the
 * source bar, the station buttons, the recipe-book toggle, the player's inventory and the active
 * station's slots, and beside the open recipe book the {@link BoundBookPage}; the theme
 * {@link ThemeRegistry} resolves draws it. A click on a stored item
 * withdraws a stack into the inventory, a click on the page with a carried stack stores it, and a
 * shift-click on an inventory stack stores it.
 */
public class EndlessInventoryScreen extends AbstractRecipeBookScreen<EndlessInventoryMenu> {
    /** Set by the Storage Tag panel: the next tick opens the crafting station and places the tag's recipe. */
    public static boolean placeStorageTagRecipe;
    /** The width of the category tabs beside the panel. */
    private static final int CATEGORY_OVERHANG = 24;
    private @Nullable WorkshopLayout layout;
    private @Nullable ScreenFramework framework;
    /** The anvil station's name box, shown while that station is. */
    private @Nullable EditBox anvilName;
    private FromResource.MenuMode background;
    private int scrollRows;
    /** How far the station slots were last moved from the menu's places, so a new layout moves them from there. */
    private int stationsX, stationsY;

    public EndlessInventoryScreen(EndlessInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, new RecipeBookComponent<>(), inventory, title);
    }

    /** The current layout; null before the screen is laid out. */
    public @Nullable WorkshopLayout workshopLayout() {
        return layout;
    }

    public ThemeDefinition workshopThemeDefinition() {
        return ThemeRegistry.current();
    }

    public @Nullable ScreenFramework visibleFramework() {
        return framework;
    }

    @Override
    protected void init() {
        ThemeDefinition theme = workshopThemeDefinition();
        // The game centres a book on the width it is laid out on, beside the container unless that is too
        // narrow; laid out on the book's own span, it sits where the layout keeps it (BOOK_X).
        recipeBookComponent.init(2 * WorkshopLayout.BOOK_X + WorkshopLayout.BOOK_WIDTH, height, minecraft, true);
        layout = WorkshopLayout.calculate(width, height, 0, true, CATEGORY_OVERHANG, theme.arrangement(), recipeBookComponent.isVisible(), false);
        WorkshopLayout.Rect panel = layout.panel();
        leftPos = panel.x();
        topPos = panel.y();
        imageWidth = panel.width();
        imageHeight = panel.height();
        placeSlots();
        framework = new ScreenFramework(menu, minecraft.player);
        framework.leftPos = leftPos;
        framework.topPos = topPos;
        framework.imageWidth = imageWidth;
        framework.imageHeight = imageHeight;
        framework.setPage(panel.x(), panel.y(), layout.pageRows(), 9);
        background = theme.base() == WorkshopTheme.RPG_WORKSHOP && theme.sprite("panel") == null
                ? new WorkshopPanels(framework, layout.categoryBar(), this) : new ThemedPanels(framework, layout.categoryBar(), this);
        // The source bar holds the ways to the other screens, right of the tracker button where the two meet.
        WorkshopLayout.Rect bar = layout.sourceBar(), tracker = layout.trackerButton();
        int barX = tracker.intersects(bar) ? tracker.right() + 2 : bar.x(), third = (bar.right() - barX) / 3;
        addRenderableWidget(Button.builder(Component.translatable("endinv.sources.title"), b -> minecraft.gui.setScreen(new WorkshopSourcesScreen(this)))
                .bounds(barX, bar.y(), third, bar.height()).build());
        addRenderableWidget(Button.builder(Component.translatable("endinv.workshop.tools"), b -> minecraft.gui.setScreen(new WorkshopToolsScreen(this)))
                .bounds(barX + third, bar.y(), third, bar.height()).build());
        addRenderableWidget(Button.builder(Component.translatable("endinv.settings.title"), b -> minecraft.gui.setScreen(new EndInvSettingScreen(this)))
                .bounds(barX + 2 * third, bar.y(), bar.right() - barX - 2 * third, bar.height()).build());
        // An arrangement without a tracker button gives it no size.
        if (tracker.width() > 0) addRenderableWidget(Button.builder(Component.translatable("endinv.sources.locations"),
                b -> minecraft.gui.setScreen(new WorkshopSourcesScreen(this, WorkshopSourcesScreen.Scope.TRACKED)))
                .bounds(tracker.x(), tracker.y(), tracker.width(), tracker.height()).build());
        // The search box sits in the page's header, right of the title.
        EditBox search = new EditBox(font, panel.x() + 80, panel.y() + 4, panel.width() - 88, 12, Component.translatable("endinv.sources.find_item"));
        search.setHint(Component.translatable("endinv.sources.find_item.hint"));
        search.setResponder(text -> scrollRows = 0);
        framework.searchBox = addRenderableWidget(search);
        for (Station station : Station.values()) {
            WorkshopLayout.Rect r = layout.stationButtons().get(station.ordinal());
            addRenderableWidget(Button.builder(new ItemStack(station.unlockItem()).getHoverName(), b -> showStation(station))
                    .bounds(r.x(), r.y(), r.width(), r.height()).build());
        }
        WorkshopLayout.Rect stations = layout.stationArea();
        anvilName = addRenderableWidget(new EditBox(font, stations.x() + 60, stations.y() + 10, 103, 12, Component.translatable("container.repair")));
        anvilName.setMaxLength(AnvilStation.MAX_NAME_LENGTH);
        anvilName.setResponder(name -> ModInfo.getPacketDistributor().sendToServer(new AnvilNamePayload(name)));
        anvilName.visible = menu.getActiveStation() == Station.ANVIL;
        WorkshopLayout.Rect toggle = layout.recipeToggle();
        addRenderableWidget(Button.builder(Component.literal("Recipe book"), b -> {
            onRecipeBookButtonClick();
            init(minecraft, width, height);
        }).bounds(toggle.x(), toggle.y(), toggle.width(), toggle.height()).build());
    }

    /**
     * Moves the menu's inventory and station slots to where the layout puts the inventory and the
     * station area, relative to the panel. Unwoven (the tests' own JVM), slots keep the menu's places.
     */
    private void placeSlots() {
        WorkshopLayout.Rect panel = layout.panel(), inventory = layout.playerInventory(), stations = layout.stationArea();
        int x = stations.x() - panel.x(), y = stations.y() - panel.y() - EndlessInventoryMenu.STATION_TOP;
        for (Slot slot : menu.slots) {
            if (!(slot instanceof SlotPositionAccessor accessor)) return;
            if (slot.container == minecraft.player.getInventory()) {
                int i = slot.getContainerSlot();
                accessor.endinv$setX(8 + i % 9 * 18);
                accessor.endinv$setY(inventory.y() - panel.y() + (i < 9 ? 12 + 3 * 18 + 4 : 12 + (i / 9 - 1) * 18));
            } else if (slot.index >= EndlessInventoryMenu.PAGE_SIZE) {
                accessor.endinv$setX(slot.x - stationsX + x);
                accessor.endinv$setY(slot.y - stationsY + y);
            }
        }
        stationsX = x;
        stationsY = y;
    }

    @Override
    protected void renderBg(GuiGraphicsExtractor g, float delta, int mouseX, int mouseY) {
        background.renderBg(g, delta, mouseX, mouseY);
        background.getDefaultPageBgRenderer().ifPresent(page -> page.render(g, delta, mouseX, mouseY));
        // A layout with room for it shows the book page beside the open recipe book.
        if (recipeBookComponent.isVisible() && layout.bookPage().width() > 0) {
            BoundBookPage.drawCover(g, layout);
            BoundBookPage.drawContents(g, font, minecraft, layout, recipeBookComponent, mouseX, mouseY);
        }
        DisplayPage page = DisplayPage.current(framework, scrollRows);
        framework.setDisplayingPage(page);
        page.render(g, font, mouseX, mouseY);
        drawCookingProgress(g);
    }

    /**
     * The active cooking station's fire and arrow, placed from its input slot as the game's furnace
     * screens place theirs on their background (input at 56,17, fire at 56,36, arrow at 79,34), and cut
     * as they cut them: the fire from below to the fire left, the arrow from the left to the progress.
     */
    private void drawCookingProgress(GuiGraphicsExtractor g) {
        Station station = menu.getActiveStation();
        if (station != Station.FURNACE && station != Station.SMOKER && station != Station.BLAST_FURNACE) return;
        String name = station.name().toLowerCase(Locale.ROOT);
        Slot input = menu.cookingInput(station);
        int x = leftPos + input.x - 56, y = topPos + input.y - 17;
        if (menu.getLitProgress() > 0) {
            int lit = (int) Math.ceil(menu.getLitProgress() * 13) + 1;
            masked(name, "lit_progress", 14, 14, 56, 36).ifPresent(fire -> g.blit(RenderPipelines.GUI_TEXTURED, fire.texture(),
                    x + 56, y + 36 + 14 - lit, 0, 14 - lit, 14, lit, 14, 14));
        }
        int cooked = (int) Math.ceil(menu.getBurnProgress() * 24);
        masked(name, "burn_progress", 24, 16, 79, 34).ifPresent(arrow -> g.blit(RenderPipelines.GUI_TEXTURED, arrow.texture(),
                x + 79, y + 34, 0, 0, cooked, 16, 24, 16));
    }

    /** The station's sprite masked against the station's background, where it sits there; the game's sprite, so not recoloured. */
    private Optional<MaskedProgressSprites.Masked> masked(String station, String sprite, int width, int height, int bgX, int bgY) {
        return MaskedProgressSprites.get(Identifier.withDefaultNamespace("container/" + station + "/" + sprite), width, height,
                Identifier.withDefaultNamespace("textures/gui/container/" + station + ".png"), bgX, bgY,
                0xFFFFFFFF, workshopThemeDefinition().palette().accent(), false);
    }

    /**
     * On the page: a carried stack is stored (the menu's page takes it), a stored item is withdrawn,
     * a stack of it into the first free inventory slot.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        DisplayPage page = framework.getDisplayingPage();
        StorageGridGeometry geometry = page == null ? null : page.geometry();
        if (geometry == null || event.x() < geometry.x() || event.y() < geometry.y()
                || event.x() >= geometry.x() + geometry.width() || event.y() >= geometry.y() + geometry.height()) return false;
        if (!menu.getCarried().isEmpty()) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 0, event.button() == 3 ? 1 : 0, ContainerInput.PICKUP, minecraft.player);
            return true;
        }
        ItemStack stored = page.getHoveredOrClickedItem(event.x(), event.y());
        Slot free = menu.slots.stream().filter(s -> s.container == minecraft.player.getInventory() && s.getContainerSlot() < Inventory.INVENTORY_SIZE
                && !s.hasItem()).findFirst().orElse(null);
        if (stored != null && free != null)
            ModInfo.getPacketDistributor().sendToServer(new SwapMenuSlotPayload(ItemKey.asKey(stored), free.index));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        DisplayPage page = framework.getDisplayingPage();
        if (page == null) return false;
        scrollRows = Math.clamp(scrollRows - (int) Math.signum(scrollY), 0, page.geometry().maxScrollRows());
        return true;
    }

    /** Switches to the station when it is unlocked; false when it is not, and nothing is asked of the server. */
    public boolean showStation(Station station) {
        if (!menu.isStationUnlocked(station)) return false;
        if (menu.getActiveStation() != station) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, station.ordinal());
        return true;
    }

    @Override
    protected void containerTick() {
        if (anvilName != null) anvilName.visible = menu.getActiveStation() == Station.ANVIL;
        if (!placeStorageTagRecipe) return;
        placeStorageTagRecipe = false;
        if (showStation(Station.CRAFTING))
            ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(StorageTagRequestPayload.Mode.PLACE));
    }
}
