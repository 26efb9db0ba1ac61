package com.solvalio.endinv.menu;

/** The Workshop's stations. */
public enum Station {
    CRAFTING, FURNACE, SMOKER, BLAST_FURNACE
}
