// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed binary NBT files, a root compound
// named "". Lists of mixed types are written as compound lists, wrapping each odd element as {"": value}.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() { }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(Tag.TAG_COMPOUND, in, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            write(tag, out);
        }
    }

    private static void write(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case IntArrayTag t -> {
                out.writeInt(t.size());
                for (int i : t.getAsIntArray()) out.writeInt(i);
            }
            case ListTag t -> {
                byte first = t.isEmpty() ? Tag.TAG_END : t.getFirst().getId();
                byte type = t.stream().allMatch(e -> e.getId() == first) ? first : Tag.TAG_COMPOUND;
                out.writeByte(type);
                out.writeInt(t.size());
                for (Tag e : t) write(type == Tag.TAG_COMPOUND && (!(e instanceof CompoundTag c) || isWrapper(c)) ? wrap(e) : e, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag value = t.get(key);
                    out.writeByte(value.getId());
                    out.writeUTF(key);
                    write(value, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write NBT tag " + tag);
        }
    }

    private static Tag read(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        // Every tag is charged a flat 8 bytes here, plus 2 per string or key char, not the game's
        // per-type sizes, so the quota trips at other totals.
        accounter.accountBytes(8);
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> {
                String s = in.readUTF();
                accounter.accountBytes(2L * s.length());
                yield StringTag.valueOf(s);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[length(in, accounter, 4)];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int size = length(in, accounter, 4);
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                accounter.pushDepth();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Tag e = read(elementType, in, accounter);
                    list.add(e instanceof CompoundTag c && isWrapper(c) ? c.get("") : e);
                }
                accounter.popDepth();
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                CompoundTag compound = new CompoundTag();
                for (byte id; (id = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    accounter.accountBytes(2L * key.length());
                    compound.put(key, read(id, in, accounter));
                }
                accounter.popDepth();
                yield compound;
            }
            // Short, float, byte array and long array tags, which the game reads, are rejected
            // here with an IOException.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    private static int length(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        accounter.accountBytes((long) n * elementBytes);
        return n;
    }

    private static boolean isWrapper(CompoundTag c) { return c.size() == 1 && c.contains(""); }

    private static CompoundTag wrap(Tag tag) {
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("", tag);
        return wrapper;
    }
}
