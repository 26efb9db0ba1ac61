// Stand-in for CraftBukkit's CraftInventoryView: a Bukkit view over a Minecraft menu.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftInventoryView<T extends AbstractContainerMenu, I extends Inventory> implements InventoryView {
    private final HumanEntity player;
    private final I top;
    private final T menu;

    public CraftInventoryView(HumanEntity player, I top, T menu) {
        this.player = player;
        this.top = top;
        this.menu = menu;
    }

    @Override public I getTopInventory() { return top; }
    @Override public HumanEntity getPlayer() { return player; }
    public T getHandle() { return menu; }
}
