// Stand-in for Minecraft's PlaceRecipeHelper: lays a recipe's cells out on a crafting grid, a
// shaped recipe in its own width and height from the top left, any other row by row.
package net.minecraft.recipebook;

import java.util.Iterator;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

public interface PlaceRecipeHelper {
    static <T> void placeRecipe(int gridWidth, int gridHeight, Recipe<?> recipe, Iterable<T> cells, Output<T> output) {
        int width = recipe instanceof ShapedRecipe shaped ? shaped.width() : gridWidth;
        int height = recipe instanceof ShapedRecipe shaped ? shaped.height() : gridHeight;
        Iterator<T> it = cells.iterator();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width && it.hasNext(); x++) output.addItemToSlot(it.next(), y * gridWidth + x, x, y);
    }

    @FunctionalInterface
    interface Output<T> {
        void addItemToSlot(T item, int gridIndex, int gridXPos, int gridYPos);
    }
}
