// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result in a number
// of ticks, in the kind of furnace its type names.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/**
 * Has no group, category or experience, which Minecraft's cooking recipes carry, and builds its
 * furnace display from ingredient and result alone.
 */
public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient ingredient, ItemStack result, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    public Ingredient input() { return ingredient; }
    public int cookingTime() { return cookingTime; }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) { return ingredient.test(input.item()); }

    @Override
    public ItemStack assemble(SingleRecipeInput input) { return result.copy(); }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(ingredient)); }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new FurnaceRecipeDisplay(SlotDisplay.of(ingredient), new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
