// Stand-in for Minecraft's Registry: values by id, as the game's built-in registries hold them.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Already registered: " + id);
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }
}
