package com.solvalio.endinv.util.recipeTransferHelper;

import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.item.ItemStack;

/** Counts the items a recipe placement may draw on. */
public final class RecipeItemProvider {
    private RecipeItemProvider() {
    }

    /** Counts each stack in full: a Workshop stack stands for its whole stored count, not one stack's worth. */
    public static void fillStackedItemContents(Iterable<ItemStack> stacks, StackedItemContents contents) {
        for (ItemStack stack : stacks) contents.accountStack(stack, Integer.MAX_VALUE);
    }
}
