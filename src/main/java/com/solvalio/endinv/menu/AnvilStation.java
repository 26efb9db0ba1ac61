/*
 * Backs an anvil inside a workshop screen with one lazily built vanilla AnvilMenu that is reused
 * for every computation. The server copies the two input stacks and the typed name into it, and
 * copies its result and cost back into this station's result container and cost data slot.
 * Changing an input or the name triggers that step. Taking the result runs the vanilla result
 * slot's take, copies the inputs it leaves back, clears the name, may wear the endless inventory's
 * anvil, then recomputes. The recomputing flag lets take rewrite both inputs before one final
 * recompute.
 */
package com.solvalio.endinv.menu;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.options.ServerConfigs;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Anvil station backend: cost and result are computed by a vanilla AnvilMenu's createResult
 *  on mirrored slots; taking the result runs that same menu's take. Each use may wear the
 *  EndlessInventory's anvil with a 12 % chance. */
public final class AnvilStation {

    public static final int MAX_NAME_LENGTH = 50;

    private final Player player;
    private final SourceInventory source;
    /**
     * Each change to either input recomputes the result and cost, except while take has the
     * recomputing flag set.
     */
    final SimpleContainer inputs = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!recomputing) recompute();
        }
    };
    final SimpleContainer result = new SimpleContainer(1);
    /**
     * The level cost of the current result, handed to the menu through addDataSlots; zero means
     * the result cannot be taken.
     */
    private final DataSlot cost = DataSlot.standalone();
    private String name = "";
    private AnvilMenu vanilla;
    private boolean recomputing;

    public AnvilStation(Player player, SourceInventory source) {
        this.player = player;
        this.source = source;
    }

    /** Two input slots and a result slot; all only work while this station is active. */
    public Slot[] createSlots(int craftY, Station station, Supplier<Station> activeStation) {
        // With craftY 100, all three slots sit at y 138.
        int y = craftY - 5 + 43;
        Slot left = new Slot(inputs, 0, 27, y) {
            @Override
            public boolean isActive() {
                return active(activeStation, station);
            }
        };
        Slot right = new Slot(inputs, 1, 76, y) {
            @Override
            public boolean isActive() {
                return active(activeStation, station);
            }
        };
        Slot out = new Slot(result, 0, 134, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player p) {
                // Picking up needs the station to be active and a positive cost that the player
                // can pay.
                return active(activeStation, station) && canTake(p);
            }

            @Override
            public boolean isActive() {
                return active(activeStation, station);
            }

            @Override
            public void onTake(Player p, ItemStack stack) {
                take(p, stack);
            }
        };
        return new Slot[]{left, right, out};
    }

    /** Usable only with station permission and while this station is the active one. */
    private boolean active(Supplier<Station> activeStation, Station station) {
        return WorkshopPermissions.stations(player, source) && activeStation.get() == station;
    }

    public void addDataSlots(Consumer<DataSlot> add) {
        add.accept(cost);
    }

    public int getCost() {
        return cost.get();
    }

    public String getName() {
        return name;
    }

    /**
     * Only the left slot is checked, so an item in the right slot alone counts as no input.
     */
    public boolean hasInputs() {
        return !inputs.getItem(0).isEmpty();
    }

    public void setName(String typed) {
        String newName = typed == null ? "" : typed;
        // A name longer than 50 characters is ignored and the old name and result stay; null
        // counts as an empty name.
        if (newName.length() > MAX_NAME_LENGTH) return;
        name = newName;
        recompute();
    }

    private AnvilMenu helper() {
        if (vanilla == null) {
            // Built once over a new Inventory for this player with its own EntityEquipment, not
            // over the player's live inventory.
            vanilla = new AnvilMenu(-1, new Inventory(player, new EntityEquipment()));
        }
        return vanilla;
    }

    private void recompute() {
        // On a client nothing is computed here.
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        AnvilMenu menu = helper();
        // Copies go in, so the vanilla menu never holds the station's own stacks.
        menu.getSlot(0).set(inputs.getItem(0).copy());
        menu.getSlot(1).set(inputs.getItem(1).copy());
        menu.setItemName(name);
        menu.createResult();
        result.setItem(0, menu.getSlot(2).getItem().copy());
        cost.set(menu.getCost());
    }

    private boolean canTake(Player p) {
        int c = cost.get();
        // With cost 5, a player at level 4 cannot take the result unless they have infinite
        // materials.
        return c > 0 && (p.hasInfiniteMaterials() || p.experienceLevel >= c);
    }

    private void take(Player p, ItemStack stack) {
        if (!(p instanceof ServerPlayer sp)) return;
        AnvilMenu menu = helper();
        // let the vanilla menu consume the inputs, then copy what is left back
        menu.getSlot(2).onTake(sp, stack);
        ItemStack left = menu.getSlot(0).getItem().copy();
        ItemStack right = menu.getSlot(1).getItem().copy();
        name = "";
        // Both inputs are written under the flag, so neither write recomputes with only one slot
        // updated; the single recompute below then sees both final inputs and the cleared name.
        recomputing = true;
        try {
            inputs.setItem(0, left);
            inputs.setItem(1, right);
        } finally {
            recomputing = false;
        }
        wear(sp);
        recompute();
    }

    private void wear(ServerPlayer sp) {
        if (!(source instanceof EndlessInventory inv)
                || sp.hasInfiniteMaterials() || !ServerConfigs.ANVIL_STATION_WEAR.get()
                || StationUnlocks.free()) {
            // There is no wear for a source that is not an EndlessInventory, for players with
            // infinite materials, with wear disabled in the config, or while StationUnlocks.free()
            // holds; the same level event still plays.
            sp.level().levelEvent(1030, sp.blockPosition(), 0);
            return;
        }
        // nextFloat is below 0.12 about 12 times in 100; every other use only plays the level
        // event used when nothing wears.
        if (sp.getRandom().nextFloat() >= 0.12f) {
            sp.level().levelEvent(1030, sp.blockPosition(), 0);
            return;
        }
        boolean broke = inv.wearAnvil();
        sp.level().levelEvent(broke ? 1029 : 1030, sp.blockPosition(), 0);
    }

    public void returnToPlayer() {
        if (!(player instanceof ServerPlayer)) return;
        for (int i = 0; i < 2; i++) {
            // removeItemNoUpdate skips setChanged, so emptying the inputs triggers no recompute.
            ItemStack s = inputs.removeItemNoUpdate(i);
            if (!s.isEmpty()) player.getInventory().placeItemBackInInventory(s, Prediction.SERVER_ONLY);
        }
        result.clearContent();
        name = "";
        cost.set(0);
    }

    /** The anvil item for a wear level. */
    public static Item anvilFor(int wear) {
        // A wear of 0, or any value other than 1 or 2, gives a plain anvil, so wearOf's -1 maps
        // there too.
        return switch (wear) {
            case 1 -> Items.CHIPPED_ANVIL;
            case 2 -> Items.DAMAGED_ANVIL;
            default -> Items.ANVIL;
        };
    }

    /**
     * The reverse of anvilFor for the three anvil items; -1 marks any other item.
     */
    public static int wearOf(ItemStack stack) {
        if (stack.is(Items.ANVIL)) return 0;
        if (stack.is(Items.CHIPPED_ANVIL)) return 1;
        if (stack.is(Items.DAMAGED_ANVIL)) return 2;
        return -1;
    }
}
