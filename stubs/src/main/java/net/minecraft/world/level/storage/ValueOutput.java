// Stand-in for Minecraft's ValueOutput: where an entity writes its saved data, here straight into
// an NBT compound; values that fail to encode are logged and left out.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;

public class ValueOutput {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putLong(String key, long value) { tag.putLong(key, value); }

    /** Writes the value through its codec; an empty encoding writes nothing. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value)
                .resultOrPartial(e -> LOGGER.error("Could not save {}: {}", key, e))
                .filter(t -> t.getId() != Tag.TAG_END)
                .ifPresent(t -> tag.put(key, t));
    }

    /** A new compound under the key, written through the output it returns. */
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new ValueOutput(child);
    }
}
