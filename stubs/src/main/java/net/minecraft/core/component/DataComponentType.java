// Stand-in for Minecraft's DataComponentType: the key of one item component, with its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentType<T> {
    static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();

    private final String name;
    private final Codec<T> codec;

    DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
        // Registers itself by name; Minecraft registers component types in BuiltInRegistries.
        BY_NAME.put(name, this);
    }

    public String name() { return name; }
    public Codec<T> codec() { return codec; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
