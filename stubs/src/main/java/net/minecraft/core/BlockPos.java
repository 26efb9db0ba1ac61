// Stand-in for Minecraft's BlockPos: the integer position of a block.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.List;

public record BlockPos(int x, int y, int z) {
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().xmap(l -> new BlockPos(l.get(0), l.get(1), l.get(2)), p -> List.of(p.x, p.y, p.z));

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
}
