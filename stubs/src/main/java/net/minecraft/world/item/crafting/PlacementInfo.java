// Stand-in for Minecraft's PlacementInfo: the ingredients a recipe places, and for each cell of
// its pattern the index of its ingredient (-1 for an empty cell).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public record PlacementInfo(List<Ingredient> ingredients, List<Integer> slotsToIngredientIndex) {
    public static PlacementInfo create(List<Ingredient> ingredients) {
        return createFromOptionals(ingredients.stream().map(Optional::of).toList());
    }

    public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> cells) {
        List<Ingredient> ingredients = new ArrayList<>();
        List<Integer> slots = new ArrayList<>();
        for (Optional<Ingredient> cell : cells) {
            slots.add(cell.isPresent() ? ingredients.size() : -1);
            cell.ifPresent(ingredients::add);
        }
        return new PlacementInfo(List.copyOf(ingredients), List.copyOf(slots));
    }

    /** A recipe without ingredients, or with one no item matches, cannot be placed. */
    public boolean isImpossibleToPlace() {
        return ingredients.isEmpty() || ingredients.stream().anyMatch(i -> i.values().isEmpty());
    }
}
