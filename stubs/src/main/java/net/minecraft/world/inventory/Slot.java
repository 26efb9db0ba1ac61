// Stand-in for Minecraft's Slot: one slot of a container as a menu shows it, with the rules for
// placing into it and taking from it.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** The slot's index in its menu, set when the menu adds it. */
    public int index;
    public final Container container;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** The slot's index in its container. */
    public int getContainerSlot() { return slot; }
    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean mayPickup(Player player) { return true; }
    public boolean isActive() { return true; }
    public int getMaxStackSize(ItemStack stack) { return container.getMaxStackSize(stack); }
    public void setChanged() { container.setChanged(); }
    public void onTake(Player player, ItemStack stack) { setChanged(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    /** Sets the stack as a player's action does. */
    public void setByPlayer(ItemStack stack) { set(stack); }

    public ItemStack remove(int count) { return container.removeItem(slot, count); }

    /**
     * Removes up to {@code min(count, decrement)} items if the player may pick them up; a slot
     * that refuses to take items back (a result slot) gives all of its stack or nothing.
     */
    public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
        if (!mayPickup(player)) return Optional.empty();
        if (!mayPlace(getItem()) && decrement < getItem().getCount()) return Optional.empty();
        ItemStack taken = remove(Math.min(count, decrement));
        if (taken.isEmpty()) return Optional.empty();
        if (getItem().isEmpty()) set(ItemStack.EMPTY);
        return Optional.of(taken);
    }

    /** Like {@link #tryRemove}, then calls {@link #onTake}; EMPTY when nothing was taken. */
    public ItemStack safeTake(int count, int decrement, Player player) {
        Optional<ItemStack> taken = tryRemove(count, decrement, player);
        taken.ifPresent(stack -> onTake(player, stack));
        return taken.orElse(ItemStack.EMPTY);
    }

    /** Moves up to {@code count} of {@code stack} in, as far as the slot allows; returns the rest. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        if (!here.isEmpty() && !ItemStack.isSameItemSameComponents(here, stack)) return stack;
        int moved = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - here.getCount());
        if (moved <= 0) return stack;
        if (here.isEmpty()) {
            setByPlayer(stack.split(moved));
        } else {
            stack.shrink(moved);
            here.grow(moved);
            setChanged();
        }
        return stack;
    }
}
