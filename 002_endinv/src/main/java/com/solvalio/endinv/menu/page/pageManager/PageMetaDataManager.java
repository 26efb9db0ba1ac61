package com.solvalio.endinv.menu.page.pageManager;

import com.solvalio.endinv.SourceInventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A page attachment: the open menu shows a page of this source. */
public class PageMetaDataManager {
    private final AbstractContainerMenu menu;
    private final SourceInventory source;

    public PageMetaDataManager(AbstractContainerMenu menu, SourceInventory source) {
        this.menu = menu;
        this.source = source;
    }

    public AbstractContainerMenu getMenu() { return menu; }

    public SourceInventory getSourceInventory() { return source; }
}
