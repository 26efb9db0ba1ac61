// Stand-in for DataFixerUpper's Codec: encodes a value to, and decodes it from, any DynamicOps format
// (Gson JSON, NBT); errors come back as DataResult errors.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /** The value and what is left of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** The value written onto {@code prefix} (usually {@code ops.empty()}). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    Codec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }
    };
    Codec<Integer> INT = new PrimitiveCodec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        public <T> T write(DynamicOps<T> ops, Integer value) { return ops.createInt(value); }
    };
    Codec<Long> LONG = new PrimitiveCodec<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
        public <T> T write(DynamicOps<T> ops, Long value) { return ops.createLong(value); }
    };
    Codec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }
    };
    /** Keeps any value as it is, in the format it was read from. */
    Codec<Dynamic<?>> PASSTHROUGH = new PrimitiveCodec<>() {
        public <T> DataResult<Dynamic<?>> read(DynamicOps<T> ops, T input) { return DataResult.success(new Dynamic<>(ops, input)); }
        public <T> T write(DynamicOps<T> ops, Dynamic<?> value) { return value.convert(ops).getValue(); }
    };

    static Codec<String> string(int minSize, int maxSize) {
        Function<String, DataResult<String>> check = s -> s.length() >= minSize && s.length() <= maxSize ? DataResult.success(s)
                : DataResult.error(() -> "String \"" + s + "\" is too " + (s.length() < minSize ? "short" : "long")
                        + ": " + s.length() + ", expected range [" + minSize + "-" + maxSize + "]");
        return STRING.flatXmap(check, check);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> fields) {
                if (input.isEmpty()) return DataResult.success(fields);
                return codec.encodeStart(ops, input.get()).map(v -> {
                    if (!v.equals(ops.empty())) fields.put(name, v);
                    return fields;
                }).mapError(e -> name + ": " + e);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name).flatXmap(
                o -> o.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "No key " + name)),
                a -> DataResult.success(Optional.of(a)));
    }

    /** Absent decodes as the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of(s, p.getSecond())));
            }
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() { return list(this); }
    default Codec<List<A>> sizeLimitedListOf(int maxSize) { return list(this, 0, maxSize); }

    static <E> Codec<List<E>> list(Codec<E> elementCodec) { return list(elementCodec, 0, Integer.MAX_VALUE); }

    /** Lists of minSize to maxSize elements, checked both ways. */
    static <E> Codec<List<E>> list(Codec<E> elementCodec, int minSize, int maxSize) {
        return new Codec<>() {
            private DataResult<Integer> checkSize(int size) {
                if (size >= minSize && size <= maxSize) return DataResult.success(size);
                return DataResult.error(() -> "List is too " + (size < minSize ? "short" : "long") + ": " + size
                        + ", expected range [" + minSize + "-" + maxSize + "]");
            }

            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<T> items = stream.toList();
                    return checkSize(items.size()).flatMap(n -> {
                        List<E> out = new ArrayList<>();
                        List<String> errors = new ArrayList<>();
                        for (int i = 0; i < n; i++) {
                            int index = i;
                            elementCodec.parse(ops, items.get(i)).resultOrPartial(e -> errors.add("[" + index + "] " + e)).ifPresent(out::add);
                        }
                        // The remainder is always empty here; DataFixerUpper returns the elements
                        // that failed to decode as a list.
                        Pair<List<E>, T> result = Pair.of(Collections.unmodifiableList(out), ops.empty());
                        return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                    });
                });
            }

            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                return checkSize(input.size()).flatMap(n -> {
                    List<T> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (E element : input) elementCodec.encodeStart(ops, element).resultOrPartial(errors::add).ifPresent(out::add);
                    DataResult<T> merged = ops.mergeToList(prefix, out);
                    return errors.isEmpty() ? merged : merged.flatMap(l -> DataResult.error(() -> String.join("; ", errors), l));
                });
            }
        };
    }

    /** A map with any keys, in the order of the input; JSON and NBT need keys that encode as strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach(e -> {
                        Optional<K> key = keyCodec.parse(ops, e.getFirst()).resultOrPartial(m -> errors.add("key " + e.getFirst() + ": " + m));
                        Optional<V> value = elementCodec.parse(ops, e.getSecond()).resultOrPartial(m -> errors.add(e.getFirst() + ": " + m));
                        if (key.isPresent() && value.isPresent()) out.put(key.get(), value.get());
                    });
                    // As with lists, the remainder here is empty, where DataFixerUpper returns the
                    // failed entries as a map.
                    Pair<Map<K, V>, T> result = Pair.of(Collections.unmodifiableMap(out), ops.empty());
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }

            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                input.forEach((k, v) -> {
                    Optional<T> key = keyCodec.encodeStart(ops, k).resultOrPartial(m -> errors.add("key " + k + ": " + m));
                    Optional<T> value = elementCodec.encodeStart(ops, v).resultOrPartial(m -> errors.add(k + ": " + m));
                    if (key.isPresent() && value.isPresent()) out.put(key.get(), value.get());
                });
                DataResult<T> merged = ops.mergeToMap(prefix, out);
                return errors.isEmpty() ? merged : merged.flatMap(m -> DataResult.error(() -> String.join("; ", errors), m));
            }
        };
    }
}
