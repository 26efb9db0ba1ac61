// Stand-in for Minecraft's StatType: a kind of statistic kept per value, such as "used" per item.
package net.minecraft.stats;

public final class StatType<T> {
    /** The statistic of this kind for {@code value}; equal for the same value, so it can key a counter. */
    public Stat<T> get(T value) { return new Stat<>(this, value); }
}
