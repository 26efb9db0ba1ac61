// Stand-in for CraftBukkit's CraftInventory: a Bukkit inventory over a Minecraft container.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.Container;

import org.bukkit.inventory.Inventory;

public class CraftInventory implements Inventory {
    private final Container container;

    public CraftInventory(Container container) {
        this.container = container;
    }

    @Override
    public int getSize() { return container.getContainerSize(); }
}
