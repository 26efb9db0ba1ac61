// Stand-in for Minecraft's Ingredient: the items one recipe cell accepts, named one by one or by tag.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Ingredient(List<Holder<Item>> values) {
    public Stream<Holder<Item>> items() { return values.stream(); }

    public boolean test(ItemStack stack) { return values.stream().anyMatch(h -> stack.is(h.value())); }
}
