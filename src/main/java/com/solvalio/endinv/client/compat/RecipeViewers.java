package com.solvalio.endinv.client.compat;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.client.gui.AttachingScreen;
import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.ScreenFramework;
import com.solvalio.endinv.client.gui.page.DisplayPage;
import com.solvalio.endinv.client.gui.workshop.WorkshopLayout;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;
import com.solvalio.endinv.network.payloads.toServer.PlaceRecipeByIdPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

import org.jetbrains.annotations.Nullable;

/**
 * Shared plumbing behind the optional JEI and REI compatibility plugins: the
 * on-screen areas a recipe viewer must keep clear of, the item currently under
 * the cursor, and the recipe → endless-inventory transfer itself (station
 * switch + {@code PlaceRecipeByIdPayload}).
 */
public final class RecipeViewers {

    private RecipeViewers() {}

    /** The item under the cursor, plus the rectangle around it ({@code width == height == 1} at the cursor when the page reports no area). */
    public record Hovered(ItemStack stack, Rect2i area) {}

    /** @return the areas a viewer must keep clear of on {@code screen}, in GUI pixels; the attached frame's bounds for an attached screen, empty otherwise */
    public static List<Rect2i> extraAreas(Screen screen) {
        // A new list on every call, so callers get an empty list (never null) when there is
        // nothing to keep clear.
        List<Rect2i> areas = new ArrayList<>();
        if (screen instanceof EndlessInventoryScreen eis) {
            WorkshopLayout layout = eis.workshopLayout();
            if (layout == null) return areas; // no layout yet
            // Each part goes in as its own rectangle. add() drops null parts and parts with zero
            // or negative size, so an absent piece never blocks the viewer.
            add(areas, layout.panel());
            add(areas, layout.sourceBar());
            add(areas, layout.stationDock());
            add(areas, layout.stationArea());
            add(areas, layout.playerInventory());
            add(areas, layout.trackerButton());
            add(areas, layout.recipeToggle());
            add(areas, layout.categoryBar());
            add(areas, layout.bookPage());
            layout.stationButtons().forEach(r -> add(areas, r));
        } else {
            // Any screen other than ours reports an area only when a framework is attached to it
            // with a visible search box.
            ScreenFramework frame = attached(screen);
            if (frame != null) {
                areas.add(new Rect2i(frame.leftPos, frame.topPos, frame.imageWidth, frame.imageHeight));
            }
        }
        return areas;
    }

    /** @return the item on the displayed page under the cursor, if any — absent when there is no visible framework, no displayed page, or no item there */
    public static Optional<Hovered> hovered(Screen screen, double mouseX, double mouseY) {
        // Our own screen uses its visible framework. Any other screen must pass the attachment
        // check in attached().
        ScreenFramework frame = screen instanceof EndlessInventoryScreen eis
                ? eis.visibleFramework()
                : attached(screen);
        if (frame == null) return Optional.empty();
        DisplayPage page = frame.getDisplayingPage();
        if (page == null) return Optional.empty();
        ItemStack stack = page.getHoveredOrClickedItem(mouseX, mouseY);
        // An empty stack counts as no item, so viewers are never handed an empty ingredient.
        if (stack == null || stack.isEmpty()) return Optional.empty();
        Rect2i area = page.getHoveredArea(mouseX, mouseY);
        // Fallback is a 1×1 rectangle at the cursor with the coordinates truncated, e.g. (10.7,
        // 4.2) becomes (10, 4, 1, 1).
        if (area == null) area = new Rect2i((int) mouseX, (int) mouseY, 1, 1);
        // Hand out a single-item copy, never the live stack.
        return Optional.of(new Hovered(stack.copyWithCount(1), area));
    }

    /** Why a recipe transfer into {@code station} is not possible, as a tooltip; {@code null} when it is. */
    public static @Nullable Component transferProblem(EndlessInventoryMenu menu, Station station) {
        // Checked first: if the server does not accept this payload type, no station can take the
        // recipe.
        if (!ModInfo.getPacketDistributor().serverAccepts(PlaceRecipeByIdPayload.TYPE)) {
            return Component.translatable("emma_endinv.recipe_viewer.no_server_support");
        }
        if (!menu.isStationUnlocked(station)) {
            // Names the station's unlock item when it has one, and falls back to station.name()
            // otherwise.
            return Component.translatable("emma_endinv.recipe_viewer.station_locked",
                    station.unlockItem() != null
                            ? new ItemStack(station.unlockItem()).getHoverName()
                            : Component.literal(station.name()));
        }
        return null;
    }

    /**
     * Switches to {@code station} and asks the server to fill it with {@code recipe}.
     *
     * @param screen the currently open screen when known; when {@code null}, the open screen is used if it is an endless inventory screen showing this menu
     * @return whether the transfer was sent — a refused station switch, or a different active station without our screen, drops it
     */
    public static boolean transfer(@Nullable Screen screen, EndlessInventoryMenu menu, Station station, ResourceKey<Recipe<?>> recipe, boolean maxTransfer) {
        // Checked again here, so a caller that skips transferProblem still cannot send to an
        // unsupported server or a locked station.
        if (transferProblem(menu, station) != null) return false;
        // Only adopt the open screen when it shows this very menu. Another endless inventory
        // screen must not be switched.
        if (screen == null && Minecraft.getInstance().gui.screen() instanceof EndlessInventoryScreen open && open.getMenu() == menu) {
            screen = open;
        }
        if (screen instanceof EndlessInventoryScreen eis) {
            // showStation may refuse. Nothing is sent then, so the server never fills a station
            // other than the one asked for.
            if (!eis.showStation(station)) return false;
        } else if (menu.getActiveStation() != station) {
            // Without our screen the station cannot be switched here — leave everything untouched.
            return false;
        }
        ModInfo.getPacketDistributor().sendToServer(new PlaceRecipeByIdPayload(menu.containerId, recipe, maxTransfer));
        return true;
    }

    /** The framework attached to {@code screen} when its search box is visible; {@code null} when nothing is attached to it or the search box is missing or hidden. */
    private static @Nullable ScreenFramework attached(Screen screen) {
        AttachingScreen<?> attachment = AttachingScreen.INSTANCE;
        if (attachment == null || attachment.getScreen() != screen) return null;
        ScreenFramework frame = attachment.getFrameWork();
        // A missing or hidden search box counts as nothing attached. Such a frame neither reserves
        // viewer space nor offers items.
        return frame != null && frame.searchBox != null && frame.searchBox.visible ? frame : null;
    }

    private static void add(List<Rect2i> areas, @Nullable WorkshopLayout.Rect r) {
        if (r != null && r.width() > 0 && r.height() > 0) {
            areas.add(new Rect2i(r.x(), r.y(), r.width(), r.height()));
        }
    }
}
