package com.solvalio.endinv.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item kind with its components, without a count: the key of every counted store. */
public record ItemKey(Item item, DataComponentPatch components) {
    public static final Codec<ItemKey> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemKey::item),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemKey::components)
    ).apply(i, ItemKey::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemKey> STREAM_CODEC = StreamCodec.of(
            (buf, key) -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, key.toStack(1)),
            buf -> asKey(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));

    public static ItemKey asKey(ItemStack stack) {
        return new ItemKey(stack.getItem(), stack.getComponentsPatch());
    }

    /** A stack of this kind; the count may exceed the max stack size. */
    public ItemStack toStack(int count) {
        return new ItemStack(item, count, components);
    }
}
