// Stand-in for Minecraft's UUIDUtil: UUID codecs, as four ints or as the dashed string.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.datafixers.util.Pair;

import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<UUID, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(stream -> {
                int[] a = stream.toArray();
                if (a.length != 4) return DataResult.error(() -> "Input is not a list of 4 ints");
                return DataResult.success(Pair.of(new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL),
                        (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL)), input));
            });
        }

        // Encoding ignores the prefix argument and returns only the new int list, unlike
        // DataFixerUpper's int-stream codec, which merges the list into the prefix.
        @Override
        public <T> DataResult<T> encode(UUID id, DynamicOps<T> ops, T prefix) {
            long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
            return DataResult.success(ops.createIntList(IntStream.of((int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo)));
        }
    };

    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s);
        }
    }, UUID::toString);

    private UUIDUtil() { }
}
