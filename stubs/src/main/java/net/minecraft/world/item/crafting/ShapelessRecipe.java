// Stand-in for Minecraft's ShapelessRecipe: ingredients in any cells, each used by exactly one item.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public record ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = input.items().stream().filter(s -> !s.isEmpty()).toList();
        if (items.size() != ingredients.size()) return false;
        StackedItemContents contents = new StackedItemContents();
        items.forEach(s -> contents.accountStack(s, 1));
        return contents.canCraft(this, null);
    }

    @Override
    public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.create(ingredients); }

    @Override
    public List<RecipeDisplay> display() {
        // Minecraft's shapeless display also carries a crafting-station slot; this one has only
        // the ingredients and the result.
        return List.of(new ShapelessCraftingRecipeDisplay(ingredients.stream().map(SlotDisplay::of).toList(), new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
