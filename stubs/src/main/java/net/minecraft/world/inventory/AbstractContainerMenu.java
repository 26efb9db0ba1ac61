// Stand-in for Minecraft's AbstractContainerMenu: the slots a player sees in an open screen, the
// stack on the cursor, vanilla's handling of clicks and the sync of changes to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The slot id a client sends for a click outside the screen. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    /** The type only tells a client which screen to draw; no client draws here. */
    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.menuType = type;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot data) {
        dataSlots.add(data);
        remoteData.add(0);
        return data;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    /** A data value the server sent. */
    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    /** Paper's addition: the Bukkit view of this menu; menus that have one override it. */
    public org.bukkit.inventory.InventoryView getBukkitView() { return null; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A button of the screen was pressed; true when the menu acted on it. */
    public boolean clickMenuButton(Player player, int id) { return false; }

    public abstract boolean stillValid(Player player);

    /** Sets where changes go; what the client was sent so far is kept. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) { this.synchronizer = synchronizer; }

    /** Sends every slot, the cursor and the data, whatever the client was sent before. */
    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) remoteData.set(i, data[i] = dataSlots.get(i).get());
        if (synchronizer != null) synchronizer.sendInitialData(this, List.copyOf(remoteSlots), remoteCarried, data);
    }

    /** Sends the slots, cursor and data that changed since they were last sent. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (ItemStack.matches(remoteSlots.get(i), now)) continue;
            remoteSlots.set(i, now.copy());
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, now);
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) synchronizer.sendCarriedChange(this, carried);
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            int now = dataSlots.get(i).get();
            if (remoteData.get(i) == now) continue;
            remoteData.set(i, now);
            if (synchronizer != null) synchronizer.sendDataChange(this, i, now);
        }
    }

    /** The menu is closed: the cursor stack goes back into the player's inventory. */
    public void removed(Player player) {
        ItemStack stack = carried;
        setCarried(ItemStack.EMPTY);
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
    }

    /**
     * A click as the client sends it: PICKUP (button 0 all, 1 half or one), QUICK_MOVE, SWAP
     * with hotbar slot {@code button}, THROW (0 one item, 1 the stack; thrown items are gone);
     * other inputs do nothing here.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            // Dropping the cursor: the items are gone.
            if (input == ContainerInput.PICKUP) carried.shrink(button == 0 ? carried.getCount() : 1);
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (input) {
            case PICKUP -> pickup(slot, button, player);
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                // Moves stack after stack while the slot refills with the same item (a result slot).
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> swap(slot, button, player);
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem()) slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
            }
            default -> { }
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.getItem();
        if (here.isEmpty() || !carried.isEmpty() && ItemStack.isSameItemSameComponents(here, carried) && slot.mayPlace(carried)) {
            setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (carried.isEmpty()) {
            Optional<ItemStack> taken = slot.tryRemove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2, Integer.MAX_VALUE, player);
            taken.ifPresent(stack -> { setCarried(stack); slot.onTake(player, stack); });
        } else if (ItemStack.isSameItemSameComponents(here, carried)) {
            // The slot takes nothing in (a result slot): its items join the cursor.
            slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                    .ifPresent(stack -> { carried.grow(stack.getCount()); slot.onTake(player, stack); });
        } else if (slot.mayPickup(player) && slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
            ItemStack held = carried;
            setCarried(here);
            slot.setByPlayer(held);
            slot.onTake(player, here);
        }
    }

    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        if ((button < 0 || button > 8) && button != Inventory.SLOT_OFFHAND) return;
        ItemStack hot = inventory.getItem(button);
        ItemStack here = slot.getItem();
        if (hot.isEmpty() && here.isEmpty() || !here.isEmpty() && !slot.mayPickup(player) || !hot.isEmpty() && !slot.mayPlace(hot)) return;
        if (!hot.isEmpty() && hot.getCount() > slot.getMaxStackSize(hot)) {
            // Only part of the hotbar stack fits; the slot's old stack goes into the inventory.
            slot.setByPlayer(hot.split(slot.getMaxStackSize(hot)));
            if (!here.isEmpty()) inventory.placeItemBackInInventory(here.copy(), Prediction.SERVER_ONLY);
        } else {
            inventory.setItem(button, here);
            slot.setByPlayer(hot);
        }
        if (!here.isEmpty()) slot.onTake(player, here);
    }

    /**
     * Moves {@code stack} into slots {@code from} (inclusive) to {@code to} (exclusive), first onto
     * stacks of the same item, then into empty slots, last slot first if {@code backwards}; true
     * when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean backwards) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < to - from && !stack.isEmpty(); k++) {
                Slot slot = slots.get(backwards ? to - 1 - k : from + k);
                ItemStack here = slot.getItem();
                boolean fits = pass == 0 ? !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) : here.isEmpty();
                int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - here.getCount());
                if (!fits || n <= 0 || !slot.mayPlace(stack)) continue;
                if (pass == 0) {
                    here.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                } else {
                    slot.setByPlayer(stack.split(n));
                }
                moved = true;
            }
        }
        return moved;
    }
}
