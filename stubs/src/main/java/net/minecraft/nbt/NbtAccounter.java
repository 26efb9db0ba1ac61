// Stand-in for Minecraft's NbtAccounter: limits the bytes and the nesting depth of NBT being read.
package net.minecraft.nbt;

import java.io.IOException;

public final class NbtAccounter {
    /**
     * The depth limit is fixed here; Minecraft's constructor takes it alongside the quota.
     */
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long used;
    private int depth;

    public NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    public void accountBytes(long bytes) throws IOException {
        if (bytes < 0 || (used += bytes) > quota || used < 0)
            throw new IOException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + quota);
    }

    public void pushDepth() throws IOException {
        if (++depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
    }

    public void popDepth() { depth--; }
}
