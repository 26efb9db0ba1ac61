// Stand-in for Minecraft's Stat: one statistic, a kind and the value it counts for.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) { }
