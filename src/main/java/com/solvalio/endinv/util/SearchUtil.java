package com.solvalio.endinv.util;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class SearchUtil {
    private SearchUtil() {
    }

    /** Whether the stack's name or item id contains the query, ignoring case. */
    public static boolean matchesSearch(ItemStack stack, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(q);
    }
}
