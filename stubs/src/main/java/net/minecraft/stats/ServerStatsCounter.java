// Stand-in for Minecraft's ServerStatsCounter: a player's statistics as plain counters; a held item
// used up or broken by the console's use counts here.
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
