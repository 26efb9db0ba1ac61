// Stand-in for Minecraft's Stats: the statistic kinds the mod reads.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    /** Times an item was used: placed, eaten, thrown or swung at something. */
    public static final StatType<Item> ITEM_USED = new StatType<>();
    /** Times an item broke from wear. */
    public static final StatType<Item> ITEM_BROKEN = new StatType<>();

    private Stats() { }
}
