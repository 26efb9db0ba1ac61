// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour slots
// (36-39) and the offhand (40).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public static final Map<Integer, EquipmentSlot> EQUIPMENT_SLOT_MAPPING = Map.of(
            36, EquipmentSlot.FEET, 37, EquipmentSlot.LEGS, 38, EquipmentSlot.CHEST, 39, EquipmentSlot.HEAD, 40, EquipmentSlot.OFFHAND);

    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** The equipment is not consulted: armour and offhand stay in slots 36-40 of this inventory. */
    public Inventory(Player player, EntityEquipment equipment) {
        this(player);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack; }

    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }

    /** Moves as much of {@code stack} as fits into the main slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack there = items[i];
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                if (moved > 0) { there.grow(moved); stack.shrink(moved); }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) items[i] = stack.split(stack.getMaxStackSize());
        }
        return stack.isEmpty();
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    /** The first main slot holding a stack of the same item and components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (!items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)) return i;
        return -1;
    }

    /** Adds what fits; the rest is dropped at the player's feet, which here means it is gone. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
        stack.setCount(0);
    }

    public int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        return n;
    }
}
