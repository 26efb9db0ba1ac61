package com.solvalio.endinv.menu;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.SortType;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftInventoryView;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Chest-style view of a workshop: a 9x6 menu showing one page of stored item
 * kinds, with previous/next, deposit and info buttons in the bottom row.
 * Left click takes a stack, right click half a stack, shift-click moves a stack
 * into the player inventory; clicking with a carried item stores it.
 *
 * The Bukkit view is a {@link CraftInventoryView} over this {@link AbstractContainerMenu}.
 */
public class VanillaEndInvMenu extends AbstractContainerMenu {
    /**
     * Five rows of items; the sixth row, slots 45..53, holds the buttons.
     */
    public static final int PAGE_SIZE = 45;

    private static final int PREV = 45;
    private static final int DEPOSIT = 47;
    private static final int INFO = 49;
    private static final int NEXT = 53;
    private static final int TOP = 54;

    private final com.solvalio.endinv.EndlessInventory endInv;
    private final Player player;
    /**
     * Holds display copies only; taking and storing go through endInv.
     */
    private final SimpleContainer view = new SimpleContainer(TOP);
    private final List<ItemStack> pageItems = new ArrayList<>();
    private int page = 0;
    private long seenModTime = Long.MIN_VALUE;
    private CraftInventoryView<VanillaEndInvMenu, Inventory> bukkitView;

    public static MenuProvider provide(com.solvalio.endinv.EndlessInventory endInv) {
        return new SimpleMenuProvider(
                (id, inventory, player) -> new VanillaEndInvMenu(id, inventory, endInv),
                Component.literal("Dimensional Workshop 2"));
    }

    @Override
    public InventoryView getBukkitView() {
        if (bukkitView == null) {
            bukkitView = new CraftInventoryView<>(
                    ((ServerPlayer) player).getBukkitEntity(), new CraftInventory(view), this);
        }
        return bukkitView;
    }

    public VanillaEndInvMenu(int containerId, net.minecraft.world.entity.player.Inventory inventory,
            com.solvalio.endinv.EndlessInventory endInv) {
        super(MenuType.GENERIC_9x6, containerId);
        this.endInv = endInv;
        this.player = inventory.player;

        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slot ids 0..53 are the view, 54..80 the main inventory and 81..89 the
                // hotbar; the TOP checks in clickedLocked depend on this order.
                addSlot(new ViewSlot(view, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 198));
        }
        refresh();
    }

    /** Display slot that never accepts direct item movement; clicks are handled in clickTop. */
    private static final class ViewSlot extends Slot {
        ViewSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    private void refresh() {
        if (!com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.VIEW)) {
            view.clearContent();
            pageItems.clear();
            return;
        }
        int kinds = endInv.getItemSize();
        // Always at least one page, even with zero kinds; 45 kinds give 1 page, 46 give (46 + 44)
        // / 45 = 2.
        int pages = Math.max(1, (kinds + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps the page when kinds shrink, or after NEXT on the last page.
        page = Math.min(page, pages - 1);

        pageItems.clear();
        pageItems.addAll(endInv.getSortedAndFilteredItemView(
                page * PAGE_SIZE, PAGE_SIZE, SortType.ID, false, null, ""));
        for (int i = 0; i < PAGE_SIZE; i++) {
            view.setItem(i, i < pageItems.size() ? display(pageItems.get(i)) : ItemStack.EMPTY);
        }
        // The bottom row is first filled with panes; the buttons below overwrite their slots.
        ItemStack filler = button(Items.STAINED_GLASS_PANE.gray(), Component.literal(" "));
        for (int i = PAGE_SIZE; i < TOP; i++) {
            view.setItem(i, filler);
        }
        view.setItem(PREV, page > 0 ? button(Items.ARROW, Component.literal("Previous page")) : filler);
        view.setItem(NEXT, page < pages - 1 ? button(Items.ARROW, Component.literal("Next page")) : filler);
        view.setItem(DEPOSIT, com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)
                ? button(Items.HOPPER, Component.literal("Store your inventory (not the hotbar)")) : filler);
        view.setItem(INFO, button(Items.BOOK,
                Component.literal("Page " + (page + 1) + " of " + pages + ", " + kinds + " kinds of items")));
        // Recorded so broadcastChanges rebuilds the view only after the workshop changes.
        seenModTime = endInv.getLastModTime();
    }

    private static ItemStack display(ItemStack stored) {
        // The shown count is clamped to 1..max stack size: 1000 stored cobblestone shows 64, with
        // lore "Stored: 1000".
        ItemStack shown = stored.copyWithCount(Math.max(1, Math.min(stored.getCount(), stored.getMaxStackSize())));
        ItemLore lore = shown.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                .withLineAdded(Component.literal("Stored: " + stored.getCount()).withStyle(ChatFormatting.GRAY));
        shown.set(DataComponents.LORE, lore);
        return shown;
    }

    private static ItemStack button(Item item, Component name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, name.copy().withStyle(style -> style.withItalic(false)));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (player instanceof ServerPlayer sp) {
            // Re-run the click inside settlement tracking when it is enabled and not already active.
            if (com.solvalio.endinv.workshop.PlayerSettlement.enabled()
                    && !com.solvalio.endinv.workshop.PlayerSettlement.tracking()) {
                // The re-entered call finds tracking() true, so it skips this branch and falls
                // through to the locked handling below.
                com.solvalio.endinv.workshop.PlayerSettlement.track(sp, () -> this.clicked(slotId, button, input, player));
                return;
            }
        }
        // The whole click runs under the workshop's exclusive lock, and stillValid is checked
        // again inside it, so a click after VIEW is revoked or the player dies does nothing.
        endInv.withExclusiveItems(() -> {
            if (stillValid(player)) {
                clickedLocked(slotId, button, input, player);
            }
            return null;
        });
    }

    private void clickedLocked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId >= 0 && slotId < TOP) {
            clickTop(slotId, button, input);
            refresh();
            // Resends every slot and the carried stack, since the click changed both outside
            // normal slot tracking.
            this.sendAllDataToRemote();
            return;
        }
        // Shift-click on a player slot stores that stack and leaves the remainder in the slot.
        // Without DEPOSIT it falls to super, where quickMoveStack moves nothing.
        if (slotId >= TOP && slotId < this.slots.size()
                && input == ContainerInput.QUICK_MOVE
                && com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) {
            Slot slot = this.slots.get(slotId);
            if (slot.hasItem() && slot.mayPickup(player)) {
                slot.set(endInv.addItem(slot.getItem()));
            }
            refresh();
            this.sendAllDataToRemote();
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    private void clickTop(int slotId, int button, ContainerInput input) {
        switch (slotId) {
            case PREV -> {
                if (input == ContainerInput.PICKUP && page > 0) {
                    page--;
                }
                return;
            }
            case NEXT -> {
                if (input == ContainerInput.PICKUP) {
                    // There is no upper bound here; the refresh() right after clickTop clamps page
                    // back to the last page.
                    page++;
                }
                return;
            }
            case DEPOSIT -> {
                if (input == ContainerInput.PICKUP) {
                    depositInventory();
                }
                return;
            }
        }
        // INFO and filler slots in the bottom row ignore clicks.
        if (slotId >= PAGE_SIZE) {
            return;
        }
        ItemStack carried = getCarried();
        if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
            if (!com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) {
                return;
            }
            if (button == 1) {
                ItemStack one = carried.copyWithCount(1);
                // Carried shrinks only if the workshop accepted the whole single item.
                if (endInv.addItem(one).isEmpty()) {
                    carried.shrink(1);
                }
            } else {
                setCarried(endInv.addItem(carried));
            }
            return;
        }
        if (slotId < pageItems.size() && com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.WITHDRAW)) {
            ItemStack stored = pageItems.get(slotId);
            int max = stored.getMaxStackSize();
            if (input == ContainerInput.PICKUP) {
                // Right click takes half of what one stack could hold, rounded up: 1000 stored
                // with max 64 gives (64 + 1) / 2 = 32, 5 stored gives 3. Left click asks for a
                // full stack and may get fewer.
                int want = button == 1
                        ? Math.max(1, (Math.min(stored.getCount(), max) + 1) / 2)
                        : max;
                // The carried stack is empty here, because a PICKUP with something carried
                // returned above.
                setCarried(take(stored, want));
            } else if (input == ContainerInput.QUICK_MOVE) {
                ItemStack taken = take(stored, max);
                if (!taken.isEmpty()) {
                    // add reduces taken by what fit in the player inventory; whatever is left goes
                    // back into the workshop.
                    player.getInventory().add(taken);
                    if (!taken.isEmpty()) {
                        endInv.addItem(taken);
                    }
                }
            }
        }
    }

    /** Takes up to count of the stored item kind, trimming the result to at most count. */
    private ItemStack take(ItemStack stored, int count) {
        ItemStack taken = endInv.takeItem(ItemKey.asKey(stored), count);
        return taken.getCount() > count ? taken.copyWithCount(count) : taken;
    }

    private void depositInventory() {
        if (!com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) {
            return;
        }
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        // Indices 9..35 are the main inventory; the hotbar 0..8 stays, as the button label says.
        for (int i = 9; i < 36; i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                inventory.setItem(i, endInv.addItem(stack));
            }
        }
    }

    @Override
    public void broadcastChanges() {
        // Closes the menu once the player dies or loses VIEW.
        if (player instanceof ServerPlayer sp && !stillValid(player)) {
            sp.closeContainer();
            return;
        }
        // Picks up changes made through other menus or players viewing the same workshop.
        if (endInv.getLastModTime() != seenModTime) {
            refresh();
        }
        super.broadcastChanges();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Vanilla shift-click transfer is disabled; clickedLocked and clickTop handle it.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive()
                && com.solvalio.endinv.workshop.WorkshopPermissions.allows(player, endInv, SharingRights.Right.VIEW);
    }
}
