package com.solvalio.endinv.menu;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.SortType;
import com.solvalio.endinv.workshop.PlayerSettlement;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WithdrawalQuotas;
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
import net.minecraft.world.entity.player.Inventory;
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
import org.bukkit.inventory.InventoryView;

/**
 * A 6-row vanilla chest view over an {@link EndlessInventory}.
 *
 * <ul>
 * <li>Slots 0–44 show one page of stored items, displayed from a snapshot taken on refresh;
 *     clicks there deposit the cursor or withdraw from storage.</li>
 * <li>Slots 45–53 hold previous/next page buttons, a button that stores the player's main
 *     inventory, and an informational book.</li>
 * <li>Slots 54 and up are the player's own inventory; shift-clicking there stores the stack,
 *     other clicks are left to vanilla.</li>
 * </ul>
 * On Paper, the Bukkit view is a {@link CraftInventoryView} over this {@link AbstractContainerMenu}.
 */
public class VanillaEndInvMenu extends AbstractContainerMenu {
    public static final int PAGE_SIZE = 45;
    /**
     * These are indices into the 54-slot view. TOP is the first player-inventory slot.
     */
    private static final int PREV = 45, DEPOSIT = 47, INFO = 49, NEXT = 53, TOP = 54;

    private final EndlessInventory endInv;
    private final Player player;
    private final SimpleContainer view = new SimpleContainer(54);
    private final List<ItemStack> pageItems = new ArrayList<>();
    private int page = 0;
    /**
     * Last {@link EndlessInventory#getLastModTime()} the page was built from;
     * {@link #broadcastChanges} rebuilds the page when the store changes while the screen is open.
     */
    private long seenModTime = Long.MIN_VALUE;
    private CraftInventoryView<VanillaEndInvMenu, org.bukkit.inventory.Inventory> bukkitView;

    /** A {@link MenuProvider} that opens this menu over {@code endInv}. */
    public static MenuProvider provide(EndlessInventory endInv) {
        return new SimpleMenuProvider(
                (id, inventory, p) -> new VanillaEndInvMenu(id, inventory, endInv),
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

    public VanillaEndInvMenu(int containerId, Inventory inventory, EndlessInventory endInv) {
        // The 54 view slots must be added first to fill the 9x6 menu type. Menu slots 54-80 then
        // map to inventory 9-35, and 81-89 to the hotbar (0-8).
        super(MenuType.GENERIC_9x6, containerId);
        this.endInv = endInv;
        this.player = inventory.player;

        for (int row = 0; row < 6; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new ViewSlot(view, col + row * 9, 8 + col * 18, 18 + row * 18));
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
        for (int col = 0; col < 9; ++col)
            addSlot(new Slot(inventory, col, 8 + col * 18, 198));

        refresh();
    }

    /**
     * Display-only slot over the {@link #view} snapshot; its clicks are handled in
     * {@link #clicked} instead.
     */
    static final class ViewSlot extends Slot {
        ViewSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Refusing both here keeps vanilla click handling from moving the display copies.
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Rebuilds the 45-slot page plus navigation items from live {@code endInv} contents,
     * or clears the view when the player may not see the store.
     */
    private void refresh() {
        if (!WorkshopPermissions.allows(player, endInv, SharingRights.Right.VIEW)) {
            view.clearContent();
            pageItems.clear();
            return;
        }
        int kinds = endInv.getItemSize();
        // This is ceiling division with at least one page. 0 or 45 kinds give 1 page; 46 kinds
        // give 2.
        int pages = Math.max(1, (kinds + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamping covers the store shrinking and NEXT being pressed on the last page, since
        // clickTop increments without a bound.
        page = Math.min(page, pages - 1);

        pageItems.clear();
        pageItems.addAll(endInv.getSortedAndFilteredItemView(page * PAGE_SIZE, PAGE_SIZE, SortType.ID, false, null, ""));

        for (int i = 0; i < PAGE_SIZE; ++i)
            view.setItem(i, i < pageItems.size() ? display(pageItems.get(i)) : ItemStack.EMPTY);

        ItemStack filler = button(Items.STAINED_GLASS_PANE.gray(), Component.literal(" "));
        // The whole bottom row gets filler first; the buttons then overwrite their slots.
        for (int i = PAGE_SIZE; i < 54; ++i) view.setItem(i, filler);
        view.setItem(PREV, page > 0 ? button(Items.ARROW, Component.literal("Previous page")) : filler);
        view.setItem(NEXT, page < pages - 1 ? button(Items.ARROW, Component.literal("Next page")) : filler);
        view.setItem(DEPOSIT, WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)
                ? button(Items.HOPPER, Component.literal("Store your inventory (not the hotbar)")) : filler);
        view.setItem(INFO, button(Items.BOOK,
                Component.literal("Page " + (page + 1) + " of " + pages + ", " + kinds + " kinds of items")));
        seenModTime = endInv.getLastModTime();
    }

    /**
     * For example, 300 stored ender pearls (max stack 16) show as a stack of 16 with "Stored:
     * 300". A count of 0 still shows as 1.
     */
    static ItemStack display(ItemStack stored) {
        // View-sized stack only; the stored count is shown as a lore line.
        ItemStack shown = stored.copyWithCount(Math.max(1, Math.min(stored.getCount(), stored.getMaxStackSize())));
        ItemLore lore = shown.getOrDefault(DataComponents.LORE, ItemLore.EMPTY)
                .withLineAdded(Component.literal("Stored: " + stored.getCount()).withStyle(ChatFormatting.GRAY));
        shown.set(DataComponents.LORE, lore);
        return shown;
    }

    private static ItemStack button(Item item, Component name) {
        ItemStack stack = new ItemStack(item);
        // Vanilla renders custom names in italics, so italics are turned off.
        stack.set(DataComponents.CUSTOM_NAME, name.copy().withStyle(s -> s.withItalic(false)));
        return stack;
    }

    /**
     * Outside the withdrawal quota scope the click runs inside {@link PlayerSettlement#track}, on
     * Fabric and Paper alike; either way it is handled while holding the store's exclusive item
     * access. The tracked call goes straight to the locked handling, so it never re-enters this
     * method, even where another scope is already open on the thread.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        clickTracked(this, endInv, player, () -> clickedLocked(slotId, button, input, player));
    }

    /** Runs a click of {@code menu} over {@code endInv} as {@link #clicked} describes; the Workshop menu's too. */
    static void clickTracked(AbstractContainerMenu menu, EndlessInventory endInv, Player player, Runnable click) {
        if (player instanceof ServerPlayer sp && !WithdrawalQuotas.inScope(sp) && !PlayerSettlement.tracking()) {
            PlayerSettlement.track(sp, () -> clickedUnderLock(menu, endInv, player, click));
            return;
        }
        clickedUnderLock(menu, endInv, player, click);
    }

    private static void clickedUnderLock(AbstractContainerMenu menu, EndlessInventory endInv, Player player, Runnable click) {
        endInv.withExclusiveItems(() -> {
            // Validity is checked again while holding the lock; a click on an invalid menu is
            // ignored.
            if (menu.stillValid(player)) click.run();
            return null;
        });
    }

    private void clickedLocked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId >= 0 && slotId < TOP) {
            clickTop(slotId, button, input);
            refresh();
            // The client predicts vanilla handling on the display slots, so the cursor and every
            // slot are resent.
            sendAllDataToRemote();
            return;
        }
        // Shift-click in the player's inventory stores the stack; other clicks go to vanilla.
        if (slotId >= TOP && slotId < this.slots.size() && input == ContainerInput.QUICK_MOVE
                && WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) {
            Slot slot = this.slots.get(slotId);
            // addItem returns what did not fit, so the slot keeps only the remainder.
            if (slot.hasItem() && slot.mayPickup(player))
                slot.set(endInv.addItem(slot.getItem()));
            refresh();
            sendAllDataToRemote();
            return;
        }
        // Shift-clicks without deposit rights also land here; with quickMoveStack returning EMPTY,
        // they move nothing.
        super.clicked(slotId, button, input, player);
    }

    private void clickTop(int slotId, int button, ContainerInput input) {
        switch (slotId) {
            case PREV -> { if (input == ContainerInput.PICKUP && page > 0) --page; }
            case NEXT -> { if (input == ContainerInput.PICKUP) ++page; }
            case DEPOSIT -> { if (input == ContainerInput.PICKUP) depositInventory(); }
            default -> {
                if (slotId >= PAGE_SIZE) return; // filler/info decorations
                clickPage(this, endInv, player, slotId < pageItems.size() ? pageItems.get(slotId) : null, button, input);
            }
        }
    }

    /**
     * A click on a page slot showing {@code stored} (null for an empty one) of {@code menu}'s page of
     * {@code endInv}; the Workshop menu's page too.
     */
    static void clickPage(AbstractContainerMenu menu, EndlessInventory endInv, Player player, ItemStack stored, int button, ContainerInput input) {
        ItemStack carried = menu.getCarried();
        if (input == ContainerInput.PICKUP && !carried.isEmpty()) {
            // Place the cursor into storage: one with right-click, all with left-click.
            if (!WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) return;
            if (button == 1) {
                ItemStack one = carried.copyWithCount(1);
                // One item goes in only if storage accepts it completely; otherwise the
                // cursor is unchanged.
                if (endInv.addItem(one).isEmpty()) carried.shrink(1);
            } else {
                menu.setCarried(endInv.addItem(carried));
            }
        } else if (stored != null && WorkshopPermissions.allows(player, endInv, SharingRights.Right.WITHDRAW)) {
            // Withdraw from the item page: half with right-click, a full vanilla
            // stack with left-click, or to the player with shift.
            int max = stored.getMaxStackSize();
            if (input == ContainerInput.PICKUP) {
                // The cursor is empty here. Right-click takes half of at most one stack,
                // rounded up: 100 cobblestone gives (64+1)/2 = 32, and 5 gives 3.
                int want = button == 1 ? Math.max(1, (Math.min(stored.getCount(), max) + 1) / 2) : max;
                menu.setCarried(take(endInv, stored, want));
            } else if (input == ContainerInput.QUICK_MOVE) {
                ItemStack taken = take(endInv, stored, max);
                if (!taken.isEmpty()) {
                    player.getInventory().add(taken);
                    // Whatever the inventory could not hold goes back into storage.
                    if (!taken.isEmpty()) endInv.addItem(taken);
                }
            }
        }
    }

    /** Extracts up to {@code count} of {@code stored}'s kind from storage. */
    private static ItemStack take(EndlessInventory endInv, ItemStack stored, int count) {
        ItemStack taken = endInv.takeItem(ItemKey.asKey(stored), count);
        // Any excess returned by storage is trimmed so the caller never gets more than count.
        return taken.getCount() > count ? taken.copyWithCount(count) : taken;
    }

    private void depositInventory() {
        if (!WorkshopPermissions.allows(player, endInv, SharingRights.Right.DEPOSIT)) return;
        Inventory inventory = player.getInventory();
        // Only main-inventory indices 9-35 are stored; the hotbar (0-8) is skipped, as the button
        // label says.
        for (int i = 9; i < 36; ++i) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) inventory.setItem(i, endInv.addItem(stack));
        }
    }

    /** Closes the screen once the menu is no longer valid, and rebuilds the page when the
     *  store changed since the last refresh. */
    @Override
    public void broadcastChanges() {
        if (player instanceof ServerPlayer sp && !stillValid(player)) {
            sp.closeContainer(); // view permission revoked or player dead
            return;
        }
        // Rebuild before super sends slot changes, so edits made elsewhere reach this screen.
        if (endInv.getLastModTime() != seenModTime) refresh();
        super.broadcastChanges();
    }

    /** Shift-clicks are handled in {@link #clicked} instead. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY stops vanilla's shift-click loop from moving anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive() && WorkshopPermissions.allows(player, endInv, SharingRights.Right.VIEW);
    }
}
