// Stand-in for Paper's ItemOrExact: what a recipe's counting chose for an ingredient, any stack of
// an item or one exact stack.
package io.papermc.paper.inventory.recipe;

import net.minecraft.world.item.ItemStack;

public sealed interface ItemOrExact {
    int getMaxStackSize();

    record Item(net.minecraft.world.item.Item item) implements ItemOrExact {
        @Override public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }
    }

    record Exact(ItemStack stack) implements ItemOrExact {
        @Override public int getMaxStackSize() { return stack.getMaxStackSize(); }
    }
}
