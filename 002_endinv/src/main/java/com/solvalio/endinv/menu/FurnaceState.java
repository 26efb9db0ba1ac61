package com.solvalio.endinv.menu;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/** The stored slots of a cooking station. */
public record FurnaceState(ItemStack input, ItemStack fuel, ItemStack result) {
    public static final FurnaceState EMPTY = new FurnaceState(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    public static final Codec<FurnaceState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("input", ItemStack.EMPTY).forGetter(FurnaceState::input),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("fuel", ItemStack.EMPTY).forGetter(FurnaceState::fuel),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("result", ItemStack.EMPTY).forGetter(FurnaceState::result)
    ).apply(i, FurnaceState::new));
}
