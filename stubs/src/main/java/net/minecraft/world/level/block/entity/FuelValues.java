// Stand-in for Minecraft's FuelValues: how many ticks an item burns in a furnace.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FuelValues {
    private static final Map<Item, Integer> TICKS = Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600,
            Items.OAK_LOG, 300, Items.OAK_PLANKS, 300, Items.BIRCH_PLANKS, 300, Items.STICK, 100);

    public boolean isFuel(ItemStack stack) { return TICKS.containsKey(stack.getItem()); }

    public int burnDuration(ItemStack stack) { return TICKS.getOrDefault(stack.getItem(), 0); }
}
