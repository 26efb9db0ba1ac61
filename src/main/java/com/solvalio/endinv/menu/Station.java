package com.solvalio.endinv.menu;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/** The Workshop's stations; the ordinal is the station's index on the Workshop screen. */
public enum Station {
    CRAFTING(Items.CRAFTING_TABLE), FURNACE(Items.FURNACE), SMOKER(Items.SMOKER), BLAST_FURNACE(Items.BLAST_FURNACE),
    ANVIL(Items.ANVIL), BREWING(Items.BREWING_STAND);

    private final Item unlockItem;

    Station(Item unlockItem) {
        this.unlockItem = unlockItem;
    }

    /** The item whose presence in the storage unlocks this station, unless stations are free. */
    public @Nullable Item unlockItem() {
        return unlockItem;
    }
}
