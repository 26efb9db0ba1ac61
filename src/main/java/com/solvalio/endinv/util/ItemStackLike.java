package com.solvalio.endinv.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** An item key with an int count that may be 0 or far above a stack's size. */
public record ItemStackLike(ItemKey key, int count) {
    public static final Codec<ItemStackLike> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemKey.CODEC.fieldOf("item").forGetter(ItemStackLike::key),
            Codec.INT.fieldOf("count").forGetter(ItemStackLike::count)
    ).apply(i, ItemStackLike::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackLike> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> { ItemKey.STREAM_CODEC.encode(buf, s.key); buf.writeVarInt(s.count); },
            buf -> new ItemStackLike(ItemKey.STREAM_CODEC.decode(buf), buf.readVarInt()));

    public static ItemStackLike asKey(ItemKey key, int count) {
        return new ItemStackLike(key, count);
    }

    public ItemKey toKey() {
        return key;
    }
}
