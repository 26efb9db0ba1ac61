// Stand-in for Minecraft's CustomData: an item's free-form NBT, kept as JSON in item data.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

/**
 * Exposes its tag directly through tag(), where Minecraft's hands out copies through copyTag.
 */
public record CustomData(CompoundTag tag) {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = Codec.PASSTHROUGH.xmap(
            d -> new CustomData((CompoundTag) d.convert(NbtOps.INSTANCE).getValue()), c -> new Dynamic<>(NbtOps.INSTANCE, c.tag));

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public boolean contains(String key) { return tag.contains(key); }
}
