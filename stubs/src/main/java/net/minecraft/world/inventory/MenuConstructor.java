// Stand-in for Minecraft's MenuConstructor: creates a menu for a player under a container id.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    /** The new menu, or null when the player may not open one. */
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
