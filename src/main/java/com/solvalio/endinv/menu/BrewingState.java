/*
 * Holds the five stored slots of the brewing station and the codec that saves them.
 */
package com.solvalio.endinv.menu;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

/** The stored slots of the brewing station. */
public record BrewingState(ItemStack ingredient, ItemStack fuel, ItemStack potion0, ItemStack potion1, ItemStack potion2) {
    /**
     * A state with all five slots empty.
     */
    public static final BrewingState EMPTY = new BrewingState(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    /**
     * Each slot is optional and defaults to an empty stack, so a saved form that lacks a slot
     * decodes with that slot empty; OPTIONAL_CODEC also accepts an empty stack.
     */
    public static final Codec<BrewingState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("ingredient", ItemStack.EMPTY).forGetter(BrewingState::ingredient),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("fuel", ItemStack.EMPTY).forGetter(BrewingState::fuel),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("potion0", ItemStack.EMPTY).forGetter(BrewingState::potion0),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("potion1", ItemStack.EMPTY).forGetter(BrewingState::potion1),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("potion2", ItemStack.EMPTY).forGetter(BrewingState::potion2)
    ).apply(i, BrewingState::new));
}
