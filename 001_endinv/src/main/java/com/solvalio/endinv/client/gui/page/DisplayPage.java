package com.solvalio.endinv.client.gui.page;

import com.solvalio.endinv.client.gui.workshop.StorageGridGeometry;

import java.util.List;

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
