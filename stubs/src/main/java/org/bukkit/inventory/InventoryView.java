// Stand-in for Bukkit's InventoryView: the open menu as Paper plugins see it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();
}
