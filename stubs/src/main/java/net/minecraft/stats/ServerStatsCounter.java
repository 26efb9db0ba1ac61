// Stand-in for Minecraft's ServerStatsCounter: a player's statistics as plain counters. The
// stand-in world has no item use or wear, so nothing in it counts yet; increment is the counter's
// own write, for what does.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    /** The statistic's count; 0 for one never counted. */
    public int getValue(Stat<?> stat) { return values.getOrDefault(stat, 0); }

    /** Adds {@code amount} to the statistic of {@code player}, whose counter this is. */
    public void increment(Player player, Stat<?> stat, int amount) { values.merge(stat, amount, Integer::sum); }
}
