// Stand-in for Minecraft's Player: a named entity with an inventory and an open menu.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    /** The menu the player has open; the inventory menu when no other is. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    private boolean creative, spectator;

    protected Player(Level level, String name, UUID uuid) {
        super(level, uuid);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }
    /** The stack in the selected hotbar slot: what the player holds in the main hand. */
    public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : inventory.getItem(Inventory.SLOT_OFFHAND); }
    @Override public Component getName() { return Component.literal(name); }
    public boolean isCreative() { return creative; }
    public boolean isSpectator() { return spectator; }
    public boolean hasInfiniteMaterials() { return creative; }
    public void setGameMode(boolean creative, boolean spectator) { this.creative = creative; this.spectator = spectator; }
}
