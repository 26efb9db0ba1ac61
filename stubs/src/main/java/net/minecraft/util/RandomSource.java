// Stand-in for Minecraft's RandomSource: a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) { return new RandomSource(seed); }

    /** Uniform in [0, 1). */
    public float nextFloat() { return random.nextFloat(); }
}
