package com.solvalio.endinv.menu;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ModRegistries;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.menu.page.pageManager.PageMetaDataManager;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.SortType;
import com.solvalio.endinv.util.recipeTransferHelper.RecipeItemProvider;
import com.solvalio.endinv.workshop.SharingRights;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedItemContents;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's own Workshop menu, for a client that has the mod: a page of the storage the player
 * opened (slots 0-44), the player's main inventory (45-71) and hotbar (72-80), and the stations in
 * {@link Station} order: the crafting grid (81-89) and its result (90); input, fuel and result of
 * the furnace (91-93), smoker (94-96) and blast furnace (97-99); the anvil's two inputs and result
 * (100-102); the brewing stand's ingredient, fuel and three potions (103-107). A station's slots
 * work while it is the active one, unlocked, and the player may use the storage's stations. The
 * cooking and brewing slots are kept in the storage, so they are saved with it and shared by all who
 * open it. Data slots: the active station, the unlocked ones as bits, the anvil's cost, and the
 * active cooking station's fire (ticks left, of ticks) and progress (ticks, of ticks). The screen's
 * station buttons pick the station.
 */
public class EndlessInventoryMenu extends RecipeBookMenu {
    public static final int PAGE_SIZE = VanillaEndInvMenu.PAGE_SIZE;
    /** Where the station area starts in the menu's slot places; station slots sit within 72 below it. */
    public static final int STATION_TOP = 208;
    private static final int INVENTORY = PAGE_SIZE, INVENTORY_END = INVENTORY + Inventory.INVENTORY_SIZE;
    /** The crafting grid's first slot; its items go back to the player when the menu closes. */
    public static final int GRID = INVENTORY_END;
    private static final int RESULT = GRID + 9;

    /** The storage shown; null in a client's menu, which the server's sync fills. */
    @Nullable
    private final EndlessInventory source;
    private final Player player;
    private final SimpleContainer page = new SimpleContainer(PAGE_SIZE);
    private final List<ItemStack> pageItems = new ArrayList<>();
    private final SimpleContainer grid = new SimpleContainer(9) {
        @Override
        public void setChanged() {
            super.setChanged();
            craftResult();
        }
    };
    private final SimpleContainer result = new SimpleContainer(1);
    private final AnvilStation anvil;
    private final DataSlot activeStation = DataSlot.standalone();
    private final DataSlot unlockedStations = DataSlot.standalone();
    /** The active cooking station's fire left, fire length, progress and cooking time. */
    private final DataSlot[] cooking = new DataSlot[4];
    private long seenModTime = Long.MIN_VALUE;
    /** This menu's page attachment, which keeps the client's copy of the storage; null on the client. */
    private @Nullable PageMetaDataManager attachment;
    /**
     * Held while a transfer runs against this menu. Re-entrant, so a transfer that starts another
     * on the same thread goes on; a transfer from another thread waits for the first.
     */
    private final ReentrantLock stationTransfer = new ReentrantLock();

    /** A {@link MenuProvider} that opens this menu over {@code source}. */
    public static MenuProvider provide(EndlessInventory source) {
        return new SimpleMenuProvider((id, inventory, p) -> new EndlessInventoryMenu(id, inventory, source),
                Component.literal("Dimensional Workshop 2"));
    }

    /** A client's menu of the type, filled by what the server sends. */
    public EndlessInventoryMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public EndlessInventoryMenu(int containerId, Inventory inventory, @Nullable EndlessInventory source) {
        super(ModRegistries.WORKSHOP_MENU, containerId);
        this.source = source;
        this.player = inventory.player;
        // A client's screen draws the page from its copy of the storage, so there the page slots stay hidden.
        for (int i = 0; i < PAGE_SIZE; i++) addSlot(source != null ? new VanillaEndInvMenu.ViewSlot(page, i, 8 + i % 9 * 18, 18 + i / 9 * 18)
                : new Slot(page, i, 8 + i % 9 * 18, 18 + i / 9 * 18) {
                    @Override
                    public boolean isActive() {
                        return false;
                    }
                });
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, 9 + i, 8 + i % 9 * 18, 140 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 198));
        for (int i = 0; i < 9; i++) addSlot(new StationSlot(grid, i, 30 + i % 3 * 18, 222 + i / 3 * 18, Station.CRAFTING));
        addSlot(new StationSlot(result, 0, 124, 240, Station.CRAFTING) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player p, ItemStack stack) {
                // One of each ingredient is used up; the grid's change makes the next result.
                for (int i = 0; i < 9; i++) grid.removeItem(i, 1);
            }
        });
        for (Station cooking : List.of(Station.FURNACE, Station.SMOKER, Station.BLAST_FURNACE)) {
            Container slots = stored(cooking, 3);
            addSlot(new StationSlot(slots, 0, 56, 222, cooking));
            addSlot(new StationSlot(slots, 1, 56, 258, cooking) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return super.mayPlace(stack) && player.level().fuelValues().isFuel(stack);
                }
            });
            addSlot(new StationSlot(slots, 2, 116, 240, cooking) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        anvil = new AnvilStation(player, source);
        // The anvil's slots work only while a stored anvil unlocks the station, as the other stations' do.
        for (Slot slot : anvil.createSlots(200, Station.ANVIL, () -> isStationUnlocked(Station.ANVIL) ? getActiveStation() : null)) addSlot(slot);
        Container brewing = stored(Station.BREWING, 5);
        for (int i = 0; i < 5; i++) addSlot(new StationSlot(brewing, i, 30 + i * 24, 240, Station.BREWING));
        addDataSlot(activeStation);
        addDataSlot(unlockedStations);
        anvil.addDataSlots(this::addDataSlot);
        for (int field = 0; field < 4; field++) addDataSlot(cooking[field] = source == null ? DataSlot.standalone() : cookingData(field));
        if (player instanceof ServerPlayer sp && source != null) {
            // Transfers of this player act on this storage while the menu is open.
            attachment = new PageMetaDataManager(this, source);
            ServerLevelEndInv.PAGE_META_DATA_MANAGER.put(sp, attachment);
            refresh();
        }
    }

    /**
     * The station's slots as the storage keeps them, so every change is saved with it and seen by
     * all who have it open; a client's menu holds its own, which the server's sync fills.
     */
    private Container stored(Station station, int size) {
        if (source == null) return new SimpleContainer(size);
        return new Container() {
            @Override
            public int getContainerSize() {
                return size;
            }

            private List<ItemStack> items() {
                if (station != Station.BREWING) {
                    FurnaceState s = source.getCookingState(station);
                    return List.of(s.input(), s.fuel(), s.result());
                }
                BrewingState s = source.getBrewingState();
                return List.of(s.ingredient(), s.fuel(), s.potion0(), s.potion1(), s.potion2());
            }

            @Override
            public ItemStack getItem(int slot) {
                return items().get(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                List<ItemStack> s = new ArrayList<>(items());
                s.set(slot, stack);
                if (station == Station.BREWING) source.setBrewingState(new BrewingState(s.get(0), s.get(1), s.get(2), s.get(3), s.get(4)));
                else source.setCookingState(station, source.getCookingState(station).withItems(s.get(0), s.get(1), s.get(2)));
            }

            @Override
            public void setChanged() {
                source.setChanged();
            }
        };
    }

    /** Fire left, fire length, progress and cooking time of the active cooking station; 0 at any other. */
    private DataSlot cookingData(int field) {
        return new DataSlot() {
            @Override
            public int get() {
                Station station = getActiveStation();
                if (station != Station.FURNACE && station != Station.SMOKER && station != Station.BLAST_FURNACE) return 0;
                FurnaceState s = source.getCookingState(station);
                return switch (field) {
                    case 0 -> s.litTime();
                    case 1 -> s.litDuration();
                    case 2 -> s.cookingProgress();
                    default -> s.cookingTotal();
                };
            }

            @Override
            public void set(int value) {
            }
        };
    }

    /** A slot of a station: usable only while that station is active and may be used. */
    private class StationSlot extends Slot {
        private final Station station;

        StationSlot(Container container, int index, int x, int y, Station station) {
            super(container, index, x, y);
            this.station = station;
        }

        @Override
        public boolean isActive() {
            return getActiveStation() == station && isStationUnlocked(station)
                    && WorkshopPermissions.stations(player, (SourceInventory) source);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return isActive();
        }

        @Override
        public boolean mayPickup(Player p) {
            return isActive();
        }
    }

    public Station getActiveStation() {
        return Station.values()[activeStation.get()];
    }

    /** The share of the active cooking station's fire left, 0 to 1; 0 while it does not burn. */
    public float getLitProgress() {
        return Math.clamp((float) cooking[0].get() / Math.max(1, cooking[1].get()), 0, 1);
    }

    /** How far the active cooking station's item has cooked, 0 to 1; 0 with nothing cooking. */
    public float getBurnProgress() {
        return cooking[3].get() == 0 ? 0 : Math.clamp((float) cooking[2].get() / cooking[3].get(), 0, 1);
    }

    /** On the server, whether the storage holds the station's unlock item (or stations are free); on a client, as last sent. */
    public boolean isStationUnlocked(Station station) {
        if (source == null) return (unlockedStations.get() >> station.ordinal() & 1) != 0;
        if (StationUnlocks.free() || station.unlockItem() == null) return true;
        // Any stored anvil, however worn, unlocks the anvil station.
        List<Item> items = station == Station.ANVIL ? List.of(AnvilStation.anvilFor(0), AnvilStation.anvilFor(1), AnvilStation.anvilFor(2))
                : List.of(station.unlockItem());
        return items.stream().anyMatch(item -> source.count(ItemKey.asKey(new ItemStack(item))) > 0);
    }

    /** The name typed for the anvil station's result. */
    public void setItemName(String name) {
        anvil.setName(name);
    }

    /** A station button: switches to that station when it is unlocked. */
    @Override
    public boolean clickMenuButton(Player p, int id) {
        if (id < 0 || id >= Station.values().length || !isStationUnlocked(Station.values()[id])) return false;
        activeStation.set(id);
        return true;
    }

    /** Rebuilds the page from the storage and works out which stations are unlocked. */
    private void refresh() {
        pageItems.clear();
        if (WorkshopPermissions.allows(player, source, SharingRights.Right.VIEW))
            pageItems.addAll(source.getSortedAndFilteredItemView(0, PAGE_SIZE, SortType.ID, false, null, ""));
        for (int i = 0; i < PAGE_SIZE; i++) page.setItem(i, i < pageItems.size() ? VanillaEndInvMenu.display(pageItems.get(i)) : ItemStack.EMPTY);
        int unlocked = 0;
        for (Station station : Station.values()) if (isStationUnlocked(station)) unlocked |= 1 << station.ordinal();
        unlockedStations.set(unlocked);
        seenModTime = source.getLastModTime();
        // The client's copy of the storage follows each change.
        if (player instanceof ServerPlayer sp && attachment != null) attachment.sync(sp);
    }

    /** The crafting result of the grid, worked out on the server. */
    private void craftResult() {
        if (!(player instanceof ServerPlayer sp)) return;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) items.add(grid.getItem(i));
        CraftingInput input = CraftingInput.of(3, 3, items);
        result.setItem(0, input.isEmpty() ? ItemStack.EMPTY : sp.level().getServer().getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, sp.level()).map(h -> h.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    /**
     * Runs {@code transfer} inside this menu's station-transfer scope and returns its result. The
     * Workshop's own lock is taken first by the callers, so the two are always taken in one order.
     */
    public <T> T withStationTransfer(Supplier<T> transfer) {
        stationTransfer.lock();
        try {
            return transfer.get();
        } finally {
            stationTransfer.unlock();
        }
    }

    /**
     * Fills the crafting grid with the recipe from storage first, then the player's main inventory:
     * once more than the grid holds, or as many times as the items and their stack sizes allow.
     * What was on the grid goes back to storage first. A recipe the items cannot make once leaves
     * the grid empty and asks the client to show it as a ghost recipe.
     */
    @Override
    public PostPlaceAction handlePlacement(boolean useMaxItems, boolean isCreative, RecipeHolder<?> recipe, ServerLevel level, Inventory inventory) {
        Station station = getActiveStation();
        if (source == null || !stationTakes(station, recipe.value()) || !isStationUnlocked(station) || !WorkshopPermissions.stations(player, source)) return PostPlaceAction.NOTHING;
        Container cells = station == Station.CRAFTING ? grid : cookingInput(station).container;
        int size = station == Station.CRAFTING ? 9 : 1;
        return source.withExclusiveItems(() -> withStationTransfer(() -> place(recipe.value(), cells, size, useMaxItems, inventory)));
    }

    /** A cooking station's input slot; its fuel and result slots follow it. */
    public Slot cookingInput(Station station) {
        return getSlot(RESULT + 1 + 3 * (station.ordinal() - Station.FURNACE.ordinal()));
    }

    /** Whether the station takes the recipe: a crafting one goes into the grid, a cooking one into the station that cooks its type. */
    public static boolean stationTakes(Station station, Recipe<?> recipe) {
        if (recipe instanceof CraftingRecipe) return station == Station.CRAFTING;
        return (station == Station.FURNACE || station == Station.SMOKER || station == Station.BLAST_FURNACE)
                && FurnaceState.recipeType(station) == recipe.getType();
    }

    /** Fills the first {@code size} cells with the recipe, taking back what they held first. */
    private PostPlaceAction place(Recipe<?> recipe, Container cells, int size, boolean useMaxItems, Inventory inventory) {
        int held = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            ItemStack stack = cells.removeItemNoUpdate(i);
            if (stack.isEmpty()) continue;
            held = Math.min(held, stack.getCount());
            ItemStack rest = source.addItem(stack);
            if (!rest.isEmpty()) inventory.placeItemBackInInventory(rest, Prediction.SERVER_ONLY);
        }
        StackedItemContents contents = new StackedItemContents();
        RecipeItemProvider.fillStackedItemContents(source.getAutomationItems(), contents);
        RecipeItemProvider.fillStackedItemContents(mainInventory(inventory), contents);
        int amount = useMaxItems ? contents.getBiggestCraftableStack(recipe, null) : held == Integer.MAX_VALUE ? 1 : held + 1;
        List<Holder<Item>> items = new ArrayList<>();
        if (!contents.canCraft(recipe.placementInfo().ingredients(), amount, items::add)) {
            amount = 1;
            if (!contents.canCraft(recipe.placementInfo().ingredients(), amount, items::add)) {
                craftResult();
                return PostPlaceAction.PLACE_GHOST_RECIPE;
            }
        }
        // A grid cell holds one stack: the amount is cut to the smallest stack size of the items chosen.
        int perCell = amount;
        for (Holder<Item> item : items) perCell = Math.min(perCell, item.value().getDefaultMaxStackSize());
        if (perCell != amount) {
            items.clear();
            contents.canCraft(recipe.placementInfo().ingredients(), perCell, items::add);
        }
        int count = perCell;
        if (cells != grid) cells.setItem(0, gather(items.getFirst().value(), count, inventory));
        else PlaceRecipeHelper.placeRecipe(3, 3, recipe, recipe.placementInfo().slotsToIngredientIndex(), (ingredient, cell, x, y) -> {
            if (ingredient != -1) grid.setItem(cell, gather(items.get(ingredient).value(), count, inventory));
        });
        craftResult();
        return PostPlaceAction.NOTHING;
    }

    /** Up to {@code count} of the item, from the storage's kinds of it first (the bare item before kinds with components), then the main inventory. */
    private ItemStack gather(Item item, int count, Inventory inventory) {
        ItemStack gathered = ItemStack.EMPTY;
        ItemStack bare = new ItemStack(item);
        List<ItemStack> kinds = new ArrayList<>(source.getAutomationItems());
        kinds.sort(Comparator.comparing(stored -> !ItemStack.isSameItemSameComponents(stored, bare)));
        for (ItemStack stored : kinds) {
            if (gathered.getCount() >= count) break;
            if (!stored.is(item) || !gathered.isEmpty() && !ItemStack.isSameItemSameComponents(stored, gathered)) continue;
            ItemStack taken = source.takeItem(ItemKey.asKey(stored), Math.min(count - gathered.getCount(), stored.getCount()));
            if (gathered.isEmpty()) gathered = taken;
            else gathered.grow(taken.getCount());
        }
        for (int i = 0; i < Inventory.INVENTORY_SIZE && gathered.getCount() < count; i++) {
            ItemStack there = inventory.getItem(i);
            if (!there.is(item) || !gathered.isEmpty() && !ItemStack.isSameItemSameComponents(there, gathered)) continue;
            ItemStack taken = there.split(count - gathered.getCount());
            if (gathered.isEmpty()) gathered = taken;
            else gathered.grow(taken.getCount());
        }
        return gathered;
    }

    private static List<ItemStack> mainInventory(Inventory inventory) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) items.add(inventory.getItem(i));
        return items;
    }

    /** Clicks run tracked and under the storage's lock, as the chest view's do; a page click acts on the storage. */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player p) {
        if (source == null) {
            super.clicked(slotId, button, input, p);
            return;
        }
        VanillaEndInvMenu.clickTracked(this, source, p, () -> {
            if (slotId >= 0 && slotId < PAGE_SIZE) {
                VanillaEndInvMenu.clickPage(this, source, p, slotId < pageItems.size() ? pageItems.get(slotId) : null, button, input);
                refresh();
                sendAllDataToRemote();
            } else {
                super.clicked(slotId, button, input, p);
            }
        });
    }

    /**
     * Shift-click: an inventory stack goes into storage (with the deposit right), a station's
     * stack into the inventory, taken as a click takes it (a result is made, the anvil charges);
     * the crafting result is crafted again while it fits.
     */
    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty() || index < INVENTORY) return ItemStack.EMPTY;
        if (index < INVENTORY_END) {
            if (source != null && WorkshopPermissions.allows(p, source, SharingRights.Right.DEPOSIT)) slot.set(source.addItem(stack));
            return ItemStack.EMPTY;
        }
        ItemStack moved = stack.copy();
        if (!moveItemStackTo(stack, INVENTORY, INVENTORY_END, index == RESULT)) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(p, moved);
        return index == RESULT ? moved : ItemStack.EMPTY;
    }

    /** Closes the screen once the menu is no longer valid, and rebuilds the page when the storage changed. */
    @Override
    public void broadcastChanges() {
        if (source != null && player instanceof ServerPlayer sp && !stillValid(player)) {
            sp.closeContainer();
            return;
        }
        if (source != null && player instanceof ServerPlayer sp) {
            source.tickStations(sp.level());
            if (source.getLastModTime() != seenModTime) refresh();
        }
        super.broadcastChanges();
    }

    /** The grid's and the anvil's items go back to the player, and the page attachment goes with the menu. */
    @Override
    public void removed(Player p) {
        super.removed(p);
        anvil.returnToPlayer();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = grid.removeItemNoUpdate(i);
            if (!stack.isEmpty()) p.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
        }
        if (p instanceof ServerPlayer sp) ServerLevelEndInv.PAGE_META_DATA_MANAGER.computeIfPresent(sp, (k, m) -> m.getMenu() == this ? null : m);
    }

    @Override
    public boolean stillValid(Player p) {
        return source == null || p.isAlive() && WorkshopPermissions.allows(p, source, SharingRights.Right.VIEW);
    }
}
