package com.solvalio.endinv.menu;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/** The stored slots of a cooking station, and its fire and cooking progress in ticks. */
public record FurnaceState(ItemStack input, ItemStack fuel, ItemStack result, int litTime, int litDuration,
                           int cookingProgress, int cookingTotal) {
    public static final FurnaceState EMPTY = new FurnaceState(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, 0, 0, 0, 0);
    public static final Codec<FurnaceState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("input", ItemStack.EMPTY).forGetter(FurnaceState::input),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("fuel", ItemStack.EMPTY).forGetter(FurnaceState::fuel),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("result", ItemStack.EMPTY).forGetter(FurnaceState::result),
            Codec.INT.optionalFieldOf("lit_time", 0).forGetter(FurnaceState::litTime),
            Codec.INT.optionalFieldOf("lit_duration", 0).forGetter(FurnaceState::litDuration),
            Codec.INT.optionalFieldOf("cooking_progress", 0).forGetter(FurnaceState::cookingProgress),
            Codec.INT.optionalFieldOf("cooking_total", 0).forGetter(FurnaceState::cookingTotal)
    ).apply(i, FurnaceState::new));

    /** The same fire and progress over other items. */
    public FurnaceState withItems(ItemStack input, ItemStack fuel, ItemStack result) {
        return new FurnaceState(input, fuel, result, litTime, litDuration, cookingProgress, cookingTotal);
    }

    /** The recipes a station cooks: the furnace smelts, the smoker smokes, the blast furnace blasts. */
    public static RecipeType<? extends AbstractCookingRecipe> recipeType(Station station) {
        return switch (station) {
            case SMOKER -> RecipeType.SMOKING;
            case BLAST_FURNACE -> RecipeType.BLASTING;
            default -> RecipeType.SMELTING;
        };
    }

    /**
     * One tick of the station: the fire burns down; with something to cook and room for the result,
     * the next fuel item is lit once the fire is out; while lit the input cooks, and at the recipe's
     * cooking time one input becomes its result. A smoker and a blast furnace burn fuel twice as
     * fast. Without fire the progress falls back two ticks at a time.
     */
    public FurnaceState tick(Station station, ServerLevel level) {
        int lit = Math.max(0, litTime - 1), duration = litDuration, progress = cookingProgress, total = cookingTotal;
        ItemStack in = input, burning = fuel, out = result;
        SingleRecipeInput recipeInput = new SingleRecipeInput(in);
        Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe = in.isEmpty() ? Optional.empty()
                : level.getServer().getRecipeManager().getRecipeFor(recipeType(station), recipeInput, level);
        ItemStack made = recipe.map(h -> h.value().assemble(recipeInput)).orElse(ItemStack.EMPTY);
        boolean canCook = !made.isEmpty() && (out.isEmpty()
                || ItemStack.isSameItemSameComponents(out, made) && out.getCount() + made.getCount() <= out.getMaxStackSize());
        if (lit == 0 && canCook && level.fuelValues().isFuel(burning)) {
            lit = duration = level.fuelValues().burnDuration(burning) / (station == Station.FURNACE ? 1 : 2);
            burning = burning.copyWithCount(burning.getCount() - 1);
        }
        if (lit > 0 && canCook) {
            total = recipe.get().value().cookingTime();
            if (++progress >= total) {
                progress = 0;
                out = out.isEmpty() ? made : out.copyWithCount(out.getCount() + made.getCount());
                in = in.copyWithCount(in.getCount() - 1);
            }
        } else {
            progress = lit > 0 ? 0 : Math.max(0, progress - 2);
        }
        return new FurnaceState(in, burning, out, lit, duration, progress, total);
    }
}
