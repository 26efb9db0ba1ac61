// Stand-in for Bukkit's Inventory: a container as Paper plugins see it.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
}
