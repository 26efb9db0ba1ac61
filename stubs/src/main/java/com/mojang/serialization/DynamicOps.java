// Stand-in for DataFixerUpper's DynamicOps: how one data format (JSON, NBT) builds and reads values.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number value);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(Stream<T> values);
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Rebuilds the value in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    /**
     * This stub has no createShort or createFloat, which DataFixerUpper's DynamicOps defines as
     * defaults.
     */
    default T createByte(byte value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> values = s.toList();
            int[] ints = new int[values.size()];
            for (int i = 0; i < ints.length; i++) {
                DataResult<Number> n = getNumberValue(values.get(i));
                if (n.result().isEmpty()) return DataResult.error(() -> "Not an int list: " + input);
                ints[i] = n.result().get().intValue();
            }
            return DataResult.success(IntStream.of(ints));
        });
    }

    /** A copy of the list (or of nothing) with the values added. */
    default DataResult<T> mergeToList(T list, List<T> values) {
        if (list.equals(empty())) return DataResult.success(createList(values.stream()));
        // When the input is not a list, the error here has no partial value, unlike
        // DataFixerUpper's JsonOps, which returns the original list as the partial; mergeToMap
        // below acts the same way.
        return getStream(list).map(s -> createList(Stream.concat(s, values.stream())))
                .mapError(e -> "mergeToList called with not a list: " + list);
    }

    /** A copy of the map (or of nothing) with the entries added or replaced. */
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        Stream<Pair<T, T>> added = values.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
        if (map.equals(empty())) return DataResult.success(createMap(added));
        return getMapValues(map).map(s -> createMap(Stream.concat(s, added)))
                .mapError(e -> "mergeToMap called with not a map: " + map);
    }

    default DataResult<T> mergeToList(T list, T value) { return mergeToList(list, List.of(value)); }
    default DataResult<T> mergeToMap(T map, T key, T value) { return mergeToMap(map, Map.of(key, value)); }
}
