// Stand-in for Minecraft's ShapedRecipe: a pattern of ingredients (empty cells allowed), matched
// as laid out or mirrored.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public record ShapedRecipe(int width, int height, List<Optional<Ingredient>> pattern, ItemStack result) implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        return input.width() == width && input.height() == height && (matches(input, false) || matches(input, true));
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = pattern.get(y * width + (mirrored ? width - 1 - x : x));
                ItemStack item = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(item) : !item.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.createFromOptionals(pattern); }

    @Override
    public List<RecipeDisplay> display() {
        // Unlike Minecraft's shaped display, this one has no crafting-station slot, and an empty
        // cell becomes an empty composite rather than Minecraft's empty slot display.
        return List.of(new ShapedCraftingRecipeDisplay(width, height, pattern.stream()
                .map(cell -> cell.map(SlotDisplay::of).orElse(new SlotDisplay.Composite(List.of()))).toList(), new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
