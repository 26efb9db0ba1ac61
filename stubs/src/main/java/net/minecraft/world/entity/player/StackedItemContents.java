// Stand-in for Minecraft's StackedItemContents: the items on hand, counted by item, and whether
// (and how many times) a recipe can be made from them, each ingredient taking an item of its own.
// The recipe forms are in the shape of Paper's server, which hands out ItemOrExact; the form over a
// list of ingredients is the game's, which hands out Holder<Item>.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.inventory.recipe.ItemOrExact;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

import org.jetbrains.annotations.Nullable;

public class StackedItemContents {
    private final Map<Item, Long> amounts = new LinkedHashMap<>();

    /** Counts the stack, at most {@code maxStackSize} of it. */
    public void accountStack(ItemStack stack, int maxStackSize) {
        if (!stack.isEmpty()) amounts.merge(stack.getItem(), (long) Math.min(stack.getCount(), maxStackSize), Long::sum);
    }

    /** Paper's: readies the counting of the recipe's exact-stack ingredients; the stand-in's recipes have none. */
    public void initializeExtras(Recipe<?> recipe, @Nullable CraftingInput input) { }

    public boolean canCraft(Recipe<?> recipe, @Nullable Consumer<ItemOrExact> output) {
        return canCraft(recipe, 1, output);
    }

    /** Whether the recipe can be made {@code amount} times; {@code output} gets the item chosen for each ingredient. */
    public boolean canCraft(Recipe<?> recipe, int amount, @Nullable Consumer<ItemOrExact> output) {
        return canCraft(recipe.placementInfo().ingredients(), amount, output == null ? null : item -> output.accept(new ItemOrExact.Item(item.value())));
    }

    /** The same over the ingredients, as the game has it: {@code output} gets each chosen item's holder. */
    public boolean canCraft(List<Ingredient> ingredients, int amount, @Nullable Consumer<Holder<Item>> output) {
        Item[] chosen = new Item[ingredients.size()];
        if (amount <= 0 || !assign(ingredients, 0, amount, new HashMap<>(), chosen)) return false;
        if (output != null) for (Item item : chosen) output.accept(item.builtInRegistryHolder());
        return true;
    }

    /** Tries each item of ingredient {@code i} that still has {@code amount} more to give. */
    private boolean assign(List<Ingredient> ingredients, int i, int amount, Map<Item, Integer> used, Item[] chosen) {
        if (i == ingredients.size()) return true;
        for (Holder<Item> holder : ingredients.get(i).values()) {
            Item item = holder.value();
            int uses = used.getOrDefault(item, 0) + 1;
            if ((long) uses * amount > amounts.getOrDefault(item, 0L)) continue;
            used.put(item, uses);
            chosen[i] = item;
            if (assign(ingredients, i + 1, amount, used, chosen)) return true;
            used.put(item, uses - 1);
        }
        return false;
    }

    /** How many times at most the recipe can be made; {@code output} gets the items for that many. */
    public int getBiggestCraftableStack(Recipe<?> recipe, @Nullable Consumer<ItemOrExact> output) {
        int low = 0, high = (int) Math.min(Integer.MAX_VALUE, amounts.values().stream().mapToLong(Long::longValue).max().orElse(0));
        while (low < high) {
            int mid = low + (high - low + 1) / 2;
            if (canCraft(recipe, mid, null)) low = mid;
            else high = mid - 1;
        }
        if (low > 0) canCraft(recipe, low, output);
        return low;
    }
}
