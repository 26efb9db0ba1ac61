// Stand-in for Minecraft's crafting table block: the console's level keeps only the blocks that hold
// data or have a use, as block entities. Using it opens a crafting menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingTableBlockEntity extends BlockEntity implements MenuProvider {
    @Override
    public Component getDisplayName() { return Component.literal("Crafting"); }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new CraftingMenu(containerId, inventory);
    }
}
