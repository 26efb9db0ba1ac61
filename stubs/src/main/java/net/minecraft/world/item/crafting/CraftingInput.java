// Stand-in for Minecraft's CraftingInput: the items of a crafting grid, cut to the rows and columns
// that hold any.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) {
    /** The grid of {@code width} columns, trimmed to the smallest rectangle holding every item. */
    public static CraftingInput of(int width, int height, List<ItemStack> grid) {
        int left = width, top = height, right = -1, bottom = -1;
        for (int i = 0; i < grid.size(); i++) {
            if (grid.get(i).isEmpty()) continue;
            left = Math.min(left, i % width);
            right = Math.max(right, i % width);
            top = Math.min(top, i / width);
            bottom = Math.max(bottom, i / width);
        }
        List<ItemStack> items = new ArrayList<>();
        for (int y = top; y <= bottom; y++) for (int x = left; x <= right; x++) items.add(grid.get(y * width + x));
        return new CraftingInput(right - left + 1, bottom - top + 1, items);
    }

    public ItemStack getItem(int x, int y) { return items.get(y * width + x); }

    public boolean isEmpty() { return items.isEmpty(); }
}
