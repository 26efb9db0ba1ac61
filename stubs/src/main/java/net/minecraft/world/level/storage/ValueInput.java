// Stand-in for Minecraft's ValueInput: reads an entity's saved data back from an NBT compound;
// missing keys give the fallback, values that fail to decode are logged and read as absent.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;

public class ValueInput {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        return codec.parse(NbtOps.INSTANCE, value).resultOrPartial(e -> LOGGER.error("Could not load {}: {}", key, e));
    }

    /** The compound under the key, or an empty one. */
    public ValueInput childOrEmpty(String key) { return new ValueInput(tag.getCompoundOrEmpty(key)); }

    public Set<String> keySet() { return tag.keySet(); }
}
