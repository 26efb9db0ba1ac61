// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags. Lists of ints become int arrays; the
// empty value (EndTag) is left out of lists and compounds.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() { }

    /** The tag's number, or null when it is not numeric. */
    static Number number(Tag tag) {
        return switch (tag) {
            case ByteTag t -> t.value();
            case IntTag t -> t.value();
            case LongTag t -> t.value();
            case DoubleTag t -> t.value();
            case null, default -> null;
        };
    }

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }
    @Override public Tag createIntList(IntStream values) { return new IntArrayTag(values.toArray()); }

    /** Keeps the number's type; numbers of unknown class (such as Gson's) become an int, long or double. */
    @Override
    public Tag createNumeric(Number value) {
        // The game's ops turn any number into a double tag; this stub keeps byte, int, long and
        // double types.
        return switch (value) {
            case Byte b -> createByte(b);
            case Short s -> createInt(s);
            case Integer i -> createInt(i);
            case Long l -> createLong(l);
            case Float f -> createDouble(f);
            case Double d -> createDouble(d);
            default -> {
                try {
                    long l = new BigDecimal(value.toString()).longValueExact();
                    yield l == (int) l ? createInt((int) l) : createLong(l);
                } catch (ArithmeticException | NumberFormatException notIntegral) {
                    yield createDouble(value.doubleValue());
                }
            }
        };
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> items = values.filter(t -> t != EndTag.INSTANCE).toList();
        // Only all-int lists become an array here; the game's ops also turn all-byte and all-long
        // lists into byte and long arrays.
        if (!items.isEmpty() && items.stream().allMatch(t -> t instanceof IntTag))
            return new IntArrayTag(items.stream().mapToInt(t -> ((IntTag) t).value()).toArray());
        ListTag list = new ListTag();
        list.addAll(items);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        entries.filter(e -> e.getSecond() != EndTag.INSTANCE).forEach(e ->
                tag.put(e.getFirst() instanceof StringTag s ? s.value() : String.valueOf(e.getFirst()), e.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        Number n = number(input);
        return n != null ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag l -> DataResult.success(l.stream());
            case IntArrayTag a -> DataResult.success(IntStream.of(a.getAsIntArray()).mapToObj(IntTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag a ? DataResult.success(IntStream.of(a.getAsIntArray())) : DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag c)
            return DataResult.success(c.keySet().stream().map(k -> Pair.of(createString(k), c.get(k))));
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == (Object) this) return (U) input;
        return switch (input) {
            case EndTag t -> outOps.empty();
            case ByteTag t -> outOps.createByte(t.value());
            case IntTag t -> outOps.createInt(t.value());
            case LongTag t -> outOps.createLong(t.value());
            case DoubleTag t -> outOps.createDouble(t.value());
            case StringTag t -> outOps.createString(t.value());
            case IntArrayTag t -> outOps.createIntList(IntStream.of(t.getAsIntArray()));
            case ListTag t -> outOps.createList(t.stream().map(e -> convertTo(outOps, e)));
            case CompoundTag t -> outOps.createMap(t.keySet().stream()
                    .map(k -> Pair.of(outOps.createString(k), convertTo(outOps, t.get(k)))));
            default -> throw new IllegalArgumentException("Unknown tag " + input);
        };
    }

    @Override
    public String toString() { return "NBT"; }
}
