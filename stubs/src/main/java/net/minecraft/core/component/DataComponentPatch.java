// Stand-in for Minecraft's DataComponentPatch: the components a stack sets beyond its item's defaults.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A map from component name to its value, each through its type's codec. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
                for (Pair<T, T> e : (Iterable<Pair<T, T>>) entries::iterator) {
                    // Keys with a leading '!' are not read as removals here, unlike Minecraft's
                    // patch codec, so they fail as unknown components.
                    String name = ops.getStringValue(e.getFirst()).result().orElse("").replaceFirst("^minecraft:", "");
                    Objects.requireNonNull(DataComponents.CUSTOM_NAME, "the component types register as DataComponents loads");
                    DataComponentType<?> type = DataComponentType.BY_NAME.get(name);
                    if (type == null) return DataResult.error(() -> "Unknown component " + name);
                    DataResult<?> value = type.codec().parse(ops, e.getSecond());
                    if (value.isError()) return DataResult.error(() -> name + ": " + value.error().orElseThrow().message());
                    values.put(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(new DataComponentPatch(values), input));
            });
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> map = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : patch.values.entrySet())
                map.put(ops.createString(e.getKey().toString()), encodeValue(e.getKey(), e.getValue(), ops));
            return ops.mergeToMap(prefix, map);
        }
    };

    private final Map<DataComponentType<?>, Object> values;

    public DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    @SuppressWarnings("unchecked")
    private static <V, T> T encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value).getOrThrow();
    }

    public Map<DataComponentType<?>, Object> values() { return values; }

    public boolean isEmpty() { return values.isEmpty(); }

    public DataComponentPatch forget(Predicate<DataComponentType<?>> drop) {
        Map<DataComponentType<?>, Object> kept = new LinkedHashMap<>(values);
        kept.keySet().removeIf(drop);
        return new DataComponentPatch(kept);
    }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
