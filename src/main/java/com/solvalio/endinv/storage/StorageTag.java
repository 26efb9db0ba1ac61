package com.solvalio.endinv.storage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * The Storage Tag: paper marked in its custom data, as the recipe {@code emma_endinv:storage_tag}
 * makes it.
 */
public final class StorageTag {
    /** The custom-data key that marks paper as a Storage Tag. */
    public static final String MARKER = "emma_endinv_storage_tag";

    private StorageTag() {
    }

    /** {@code count} Storage Tags, the same stack the recipe makes. */
    public static ItemStack create(int count) {
        ItemStack stack = new ItemStack(Items.PAPER, count);
        CompoundTag data = new CompoundTag();
        data.putBoolean(MARKER, true);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Storage Tag"));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    public static boolean isTag(ItemStack stack) {
        return stack.is(Items.PAPER) && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(MARKER);
    }
}
