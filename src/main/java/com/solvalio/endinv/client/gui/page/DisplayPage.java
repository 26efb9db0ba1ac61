package com.solvalio.endinv.client.gui.page;

import com.solvalio.endinv.client.CachedSrcInv;
import com.solvalio.endinv.client.gui.ScreenFramework;
import com.solvalio.endinv.client.gui.workshop.StorageGridGeometry;
import com.solvalio.endinv.util.SearchUtil;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The stored items a framework shows, in a grid laid out by its geometry. */
public final class DisplayPage {
    private final List<ItemStack> items;
    private final StorageGridGeometry geometry;

    public DisplayPage(List<ItemStack> items, StorageGridGeometry geometry) {
        this.items = List.copyOf(items);
        this.geometry = geometry;
    }

    /**
     * The stored kinds a framework's page shows of the client's copy of the storage: those with a
     * count, narrowed by the framework's search text, in id order, scrolled down by whole rows.
     */
    public static DisplayPage current(ScreenFramework framework, int scrollRows) {
        String search = framework.searchBox == null ? "" : framework.searchBox.getValue();
        List<ItemStack> items = CachedSrcInv.INSTANCE.getItemMap().entrySet().stream().filter(e -> e.getValue().count() > 0)
                .map(e -> e.getKey().toStack(e.getValue().count()))
                .filter(stack -> search.isBlank() || SearchUtil.matchesSearch(stack, search))
                .sorted(Comparator.comparing((ItemStack s) -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString())
                        .thenComparing(s -> s.getComponentsPatch().toString())).toList();
        StorageGridGeometry geometry = new StorageGridGeometry(framework.getPageX() + 8, framework.getPageY() + 18,
                framework.columns() * StorageGridGeometry.CELL, framework.rows() * StorageGridGeometry.CELL, items.size(), scrollRows);
        return new DisplayPage(items, geometry);
    }

    /** Draws the shown items with their counts, and the name and count of the one under the mouse. */
    public void render(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        for (int i = geometry.firstIndex(); i < geometry.endIndex(); i++) {
            ItemStack stored = items.get(i);
            g.item(stored.copyWithCount(1), geometry.cellX(i), geometry.cellY(i));
            g.itemDecorations(font, stored, geometry.cellX(i), geometry.cellY(i), String.valueOf(stored.getCount()));
        }
        ItemStack hovered = getHoveredOrClickedItem(mouseX, mouseY);
        if (hovered != null) g.setTooltipForNextFrame(Component.literal(hovered.getHoverName().getString() + " (" + hovered.getCount() + ")"), mouseX, mouseY);
    }

    public List<ItemStack> items() {
        return items;
    }

    public StorageGridGeometry geometry() {
        return geometry;
    }

    /** The stack in the cell under the point, or null. */
    public @Nullable ItemStack getHoveredOrClickedItem(double mouseX, double mouseY) {
        int index = geometry.indexAt(mouseX, mouseY);
        return index < 0 ? null : items.get(index);
    }

    /** The cell under the point, or null. */
    public @Nullable Rect2i getHoveredArea(double mouseX, double mouseY) {
        int index = geometry.indexAt(mouseX, mouseY);
        return index < 0 ? null : new Rect2i(geometry.cellX(index), geometry.cellY(index), StorageGridGeometry.CELL, StorageGridGeometry.CELL);
    }
}
