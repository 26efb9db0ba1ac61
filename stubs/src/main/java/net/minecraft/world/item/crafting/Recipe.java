// Stand-in for Minecraft's Recipe: what a recipe needs placed, whether an input matches it and what
// it makes. Its displays are what a client's recipe book draws.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

public interface Recipe<I> {
    boolean matches(I input, Level level);

    ItemStack assemble(I input);

    RecipeType<? extends Recipe<I>> getType();

    PlacementInfo placementInfo();

    default List<RecipeDisplay> display() { return List.of(); }
}
