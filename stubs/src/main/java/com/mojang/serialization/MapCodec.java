// Stand-in for DataFixerUpper's MapCodec: reads and writes some named fields of a map; record codecs
// are built from these.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, which reads a MapLike and writes through a RecordBuilder, this stub
 * passes the fields as a map keyed by their string names.
 */
public abstract class MapCodec<A> {
    /** Reads the value from the fields of a map (absent and null fields are left out). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Adds the value's fields to {@code fields}, in a stable order. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) { return DataResult.success(value); }
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) { return DataResult.success(fields); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                    Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decode(ops, fields).flatMap(a -> to.apply(a).map(s -> s));
            }
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> fields) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, fields));
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    /** The codec of a whole map holding these fields. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> e : entries.toList()) {
                        // Entries whose value is null or the format's empty value are dropped
                        // before decoding here, a step DataFixerUpper's map codec does not take.
                        if (e.getSecond() == null || e.getSecond().equals(ops.empty())) continue;
                        DataResult<String> key = ops.getStringValue(e.getFirst());
                        if (key.result().isEmpty()) return DataResult.error(() -> "Key is not a string: " + e.getFirst());
                        fields.put(key.result().get(), e.getSecond());
                    }
                    return self.decode(ops, fields).map(a -> Pair.of(a, input));
                });
            }

            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                DataResult<Map<String, T>> fields = self.encode(input, ops, new LinkedHashMap<>());
                return fields.flatMap(f -> {
                    Map<T, T> entries = new LinkedHashMap<>();
                    f.forEach((k, v) -> entries.put(ops.createString(k), v));
                    return ops.mergeToMap(prefix, entries);
                });
            }
        };
    }
}
