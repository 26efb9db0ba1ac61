/*
 * Tests of the Workshop menu, driven by ConsoleTest's text commands (run, "as", slot, button,
 * tick) and by payloads sent as if from the mod's client. The checks read menu slots by number: in
 * the tests below, slots from 72 hold the player's inventory stacks in the order they were given,
 * the crafting grid starts at 81 with its result at 90, the furnace uses 91 to 93, and the anvil
 * and brewing slots sit at 100 to 103. Stations unlock when their block item is in storage, or for
 * free when the server config says so.
 */
package com.solvalio.endinv.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.network.payloads.toServer.PlaceRecipeByIdPayload;
import com.solvalio.endinv.network.payloads.toServer.SwapMenuSlotPayload;
import com.solvalio.endinv.storage.StorageTag;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.workshop.StorageTagRequestPayload;

import java.nio.file.Files;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The Workshop menu of a client with the mod, its crafting station and the Storage Tag. */
class EndlessInventoryMenuTest extends ConsoleTest {
    /** The recipe viewer's transfer into Dev's open menu; what Dev was sent. */
    private String place(String recipe, boolean max) {
        // The empty command runs before the payload, so the joined output is read only after this
        // placement has been sent.
        run("");
        ModInfo.getPacketDistributor().sendToServer(new PlaceRecipeByIdPayload(dev().containerMenu.containerId,
                ResourceKey.create(Registries.RECIPE, Identifier.parse(recipe)), max));
        return String.join("\n", out);
    }

    private ItemStack grid(int cell) {
        // Grid cells 0 to 8 map to menu slots 81 to 89, so cell 3 is the first cell of the second
        // row.
        return dev().containerMenu.getSlot(81 + cell).getItem();
    }

    @Test
    void theModsClientGetsTheWorkshopMenuWhosePageMovesItems() {
        run("/give stone 100");
        assertTrue(run("/workshop").contains("[Dev menu] opened \"Dimensional Workshop 2\""));
        assertInstanceOf(EndlessInventoryMenu.class, dev().containerMenu);
        // The 100 stone sit in stacks of 64 and 36; a shift-click on the first stack stores 64,
        // and page slot 0 then reports them.
        assertTrue(run("slot 72 0 shift").contains("slot 0: 64 Stone [Stored: 64]"), "an inventory stack goes into storage");
        // Shift-clicking stored slot 0 moves all stored stone back, so 64 + 36 = 100 end up in the
        // inventory again.
        run("slot 0 0 shift");
        assertEquals(0, count(own(), Items.STONE));
        assertEquals(100, dev().getInventory().countItem(Items.STONE), "a stored stack goes into the inventory");
    }

    @Test
    void placingARecipeFillsTheGridFromStorageAndTakingTheResultCrafts() {
        run("/workshop");
        own().addItem(new ItemStack(Items.OAK_LOG, 100));
        // With no Crafting Table in storage, the crafting station refuses the placement.
        assertTrue(place("minecraft:oak_planks", true).contains("The crafting station is locked; store a Crafting Table"));
        own().addItem(new ItemStack(Items.CRAFTING_TABLE));
        place("minecraft:oak_planks", true);
        // A max placement fills the cell up to one stack, 64 of the 100 stored logs, and leaves 36
        // in storage.
        assertEquals(64, grid(0).getCount(), "a full stack of the 100 stored logs");
        assertEquals(36, count(own(), Items.OAK_LOG));
        run("slot 90 0 shift");
        // Shift-clicking the result crafts until the grid is used up: 64 logs at 4 planks each
        // give 256.
        assertEquals(256, dev().getInventory().countItem(Items.OAK_PLANKS));
        assertTrue(grid(0).isEmpty());
        // Storage now holds no coal or sticks, so the torch recipe cannot be placed.
        assertTrue(place("minecraft:torch", false).contains("Missing ingredients for minecraft:torch"));
    }

    @Test
    void placementDrawsOnStorageAndInventoryOneMoreEachTimeOrAsManyAsStacksAllow() {
        // Worked numbers: 3 sticks are in the inventory and 3 coal in storage; each non-max
        // placement adds one of each ingredient to the grid.
        run("/give stick 3", "/workshop");
        own().addItem(new ItemStack(Items.CRAFTING_TABLE));
        own().addItem(new ItemStack(Items.COAL, 3));
        place("minecraft:torch", false);
        assertEquals(1, grid(0).getCount());
        assertTrue(grid(0).is(Items.COAL) && grid(3).is(Items.STICK), "coal from storage over a stick from the inventory");
        // The first placement took 1 of the 3 inventory sticks, leaving 2.
        assertEquals(2, dev().getInventory().countItem(Items.STICK));
        place("minecraft:torch", false);
        assertEquals(2, grid(0).getCount(), "one more than the grid held");
        assertEquals(2, grid(3).getCount());
        own().addItem(new ItemStack(Items.PAPER, 100));
        own().addItem(new ItemStack(Items.ENDER_PEARL, 100));
        // Placing a different recipe clears the grid first. The 2 coal go back to storage, giving
        // 1 + 2 = 3, and the 2 sticks are stored there as well, which makes the 5 checked below.
        place("emma_endinv:storage_tag", true);
        assertEquals(16, grid(1).getCount(), "ender pearls stack to 16");
        assertEquals(16, grid(0).getCount(), "so 16 of each");
        assertEquals(5, count(own(), Items.COAL) + count(own(), Items.STICK), "the torch's items went back to storage");
    }

    @Test
    void stationsUnlockByTheirItemOrForFree() throws Exception {
        run("/workshop");
        EndlessInventoryMenu menu = (EndlessInventoryMenu) dev().containerMenu;
        // While a station is locked, the menu button carrying its ordinal is also refused.
        assertTrue(!menu.isStationUnlocked(Station.CRAFTING) && !menu.clickMenuButton(dev(), Station.CRAFTING.ordinal()));
        own().addItem(new ItemStack(Items.FURNACE));
        // A stored furnace unlocks only its own station.
        assertTrue(menu.isStationUnlocked(Station.FURNACE) && !menu.isStationUnlocked(Station.CRAFTING));
        host.run("quit");
        // The config is written while the server is stopped, so the next start reads it.
        Files.writeString(world.resolve("serverconfig/emma_endinv-server.json"), "{\"free_stations\": true}");
        start();
        run("/workshop");
        assertTrue(((EndlessInventoryMenu) dev().containerMenu).isStationUnlocked(Station.CRAFTING), "free stations need no item");
    }

    @Test
    void theStorageTagIsTakenWithinTheQuotaAndItsRecipePlaced() {
        // The member gets view and withdraw rights and a quota of 1.
        run("/workshop", "as Alex /workshop", "/workshop permissions member Alex view,withdraw", "/workshop quota member Alex 1");
        // A single stored stack holds 3 Storage Tags.
        own().addItem(StorageTag.create(3));
        own().addItem(new ItemStack(Items.CRAFTING_TABLE));
        own().addItem(new ItemStack(Items.PAPER, 5));
        own().addItem(new ItemStack(Items.ENDER_PEARL, 5));
        // The member selects Dev's storage as the one the Workshop works on.
        run("as Alex manage select " + own().getUuid());
        run("as Alex");
        ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(StorageTagRequestPayload.Mode.TAKE));
        // One of the 3 tags is taken, so 2 are reported.
        assertTrue(String.join("\n", out).contains("StorageTagPayload[count=2, canTake=true, message=Took a Storage Tag"), out.toString());
        run("as Alex");
        ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(StorageTagRequestPayload.Mode.TAKE));
        // The quota of 1 is used up, so the second take is refused.
        assertTrue(String.join("\n", out).contains("message=Withdrawal limit reached"), out.toString());
        // The one tag the member took is counted as paper here, which shows that the refused take
        // added nothing.
        assertEquals(1, player("Alex").getInventory().countItem(Items.PAPER));

        run("");
        // As the owner, PLACE puts the tag recipe's paper into cell 0 and an ender pearl into cell
        // 1.
        ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(StorageTagRequestPayload.Mode.PLACE));
        assertTrue(grid(0).is(Items.PAPER) && grid(1).is(Items.ENDER_PEARL));
        ItemStack made = dev().containerMenu.getSlot(90).getItem();
        assertEquals(ItemKey.asKey(StorageTag.create(1)), ItemKey.asKey(made), "the recipe makes the Storage Tag");
        assertEquals(2, own().count(ItemKey.asKey(StorageTag.create(1))), "the plain paper is used, not a stored tag");

        run("");
        // The owner has no quota: two takes use up the 2 stored tags, and the third finds none.
        for (int i = 0; i < 3; i++) ModInfo.getPacketDistributor().sendToServer(new StorageTagRequestPayload(StorageTagRequestPayload.Mode.TAKE));
        assertTrue(String.join("\n", out).contains("message=No Storage Tags here"), "a kind taken down to 0 is no tag: " + out);
    }

    @Test
    void theFurnaceStationCooksWithProgress() {
        run("/give sand 2", "/workshop");
        own().addItem(new ItemStack(Items.FURNACE));
        own().addItem(new ItemStack(Items.COAL));
        // Button 1 selects the furnace, and data 0 then reports station 1.
        assertTrue(run("button 1").contains("data 0: 1"), "the furnace is the active station");
        // The sand is picked up from slot 72 and put into the input slot at 91.
        run("slot 72", "slot 91", "");
        // A stored item swapped into a slot of the open menu: the coal goes into the fuel slot.
        ModInfo.getPacketDistributor().sendToServer(new SwapMenuSlotPayload(ItemKey.asKey(new ItemStack(Items.COAL)), 92));
        assertEquals(0, count(own(), Items.COAL));
        String lit = run("tick");
        // A coal burns for 1600 ticks and a smelt takes 200, so data 3 and data 6 show these
        // totals once the fire is lit.
        assertTrue(lit.contains("data 3: 1600") && lit.contains("data 5: 1") && lit.contains("data 6: 200"), lit);
        // 1 + 199 ticks complete one 200-tick smelt.
        run("tick 199");
        FurnaceState furnace = own().getCookingState(Station.FURNACE);
        assertTrue(furnace.result().is(Items.GLASS) && furnace.input().getCount() == 1 && furnace.fuel().isEmpty(), furnace.toString());
        // 1600 − 199 = 1401: the tick that lit the fire is not counted as burning.
        assertEquals(1401, furnace.litTime(), "the fire burns from the tick after it was lit");
        // Slot 93 holds the furnace result.
        run("slot 93 0 shift");
        assertEquals(1, dev().getInventory().countItem(Items.GLASS));
    }

    @Test
    void theAnvilStationRepairsAndRenamesForItsCostAndTheBrewingStandKeepsItsSlots() throws Exception {
        run("/give iron_pickaxe 2", "/give bread 3", "/workshop");
        own().addItem(new ItemStack(Items.ANVIL));
        own().addItem(new ItemStack(Items.BREWING_STAND));
        // Inventory slot 0 holds the pickaxe that the anvil will repair.
        dev().getInventory().getItem(0).set(DataComponents.DAMAGE, 100);
        // Button 4 selects the anvil, and the two pickaxes go from slots 72 and 73 into the anvil
        // inputs at 100 and 101.
        run("button 4", "slot 72", "slot 100", "slot 73", "slot 101", "tick");
        // The name is typed into the Workshop screen's anvil box.
        run(clickOn(run("screen"), "[]"), "type Digger");
        assertTrue(run("tick").contains("data 2: 3"), "a repair costs 2 levels and a name 1");
        run("slot 102 0 shift");
        // Dev starts with 0 levels, so the cost of 3 cannot be paid and the result stays.
        assertEquals(0, dev().getInventory().countItem(Items.IRON_PICKAXE), "without the levels the result stays");
        run("/xp add 5 levels");
        run("slot 102 0 shift");
        // The shift-click may place the result in any of the 36 inventory slots, so the test
        // searches for it.
        ItemStack made = IntStream.range(0, 36).mapToObj(dev().getInventory()::getItem).filter(st -> st.is(Items.IRON_PICKAXE)).findFirst().orElseThrow();
        assertEquals("Digger", made.getHoverName().getString());
        assertEquals(0, made.getDamageValue());
        // 5 levels minus the cost of 3 leaves 2.
        assertEquals(2, dev().experienceLevel);

        // Button 5 selects the brewing stand, and the 3 bread move from slot 74 into slot 103.
        run("button 5", "slot 74", "slot 103");
        host.run("quit");
        start();
        assertEquals(3, own().getBrewingState().ingredient().getCount(), "the brewing slots are saved with the storage");
    }

    @Test
    void theAnvilStationStopsOnceItsAnvilLeavesStorage() {
        run("/give stick 2", "/workshop", "/xp add 1 levels");
        own().addItem(new ItemStack(Items.ANVIL));
        run("button 4", "tick");
        // The anvil leaves storage after the station was selected, so every step from here runs
        // without it.
        own().takeItem(ItemKey.asKey(new ItemStack(Items.ANVIL)), 1);
        run("slot 72", "slot 100");
        run(clickOn(run("screen"), "[]"), "type Foo", "tick", "slot 102 0 shift");
        assertEquals(0, dev().getInventory().countItem(Items.STICK), "no renamed sticks without a stored anvil");
    }

    @Test
    void aUsedUpHotbarStackIsRefilledFromStorageButNotForAQuotaLimitedMember() {
        // Dev holds the one bread from /give, and the member gets a quota of 5.
        run("/give bread", "/workshop", "as Alex /workshop", "/workshop permissions member Alex view,withdraw", "/workshop quota member Alex 5");
        run("as Alex manage select " + own().getUuid());
        dev().closeContainer();
        own().addItem(new ItemStack(Items.BREAD, 10));
        ServerPlayer alex = player("Alex");
        alex.getInventory().setItem(0, new ItemStack(Items.BREAD));
        // Only on and off are accepted, so "maybe" is refused as an argument.
        assertTrue(run("/workshop refill maybe").contains("Incorrect argument"));
        run("/workshop refill on", "as Alex /workshop refill on");
        // Each player eats the one bread in slot 0, and the tick after gives the refill its chance
        // to run.
        run("tick", "use", "as Alex use", "tick");
        // All 10 stored bread refill the emptied slot.
        assertEquals(10, dev().getInventory().getItem(0).getCount(), "the eaten bread is replaced by the stored");
        assertTrue(alex.getInventory().getItem(0).isEmpty(), "a member with a withdrawal limit gets no refills");
        own().addItem(new ItemStack(Items.BREAD, 10));
        dev().getInventory().setItem(0, new ItemStack(Items.BREAD));
        run("/workshop refill off", "tick", "use", "tick");
        assertTrue(dev().getInventory().getItem(0).isEmpty(), "switched off, nothing is refilled");
    }

    @Test
    void aQuotaLimitedMemberCannotUseTheStations() {
        run("/workshop", "as Alex /workshop", "/workshop permissions member Alex view,deposit,withdraw,craft",
                "/workshop quota member Alex 5");
        own().addItem(new ItemStack(Items.CRAFTING_TABLE));
        own().addItem(new ItemStack(Items.OAK_LOG, 5));
        ServerPlayer alex = player("Alex");
        // The menu is opened directly on Dev's storage for the member, without going through the
        // command.
        alex.openMenu(EndlessInventoryMenu.provide(own()));
        run("as Alex");
        ModInfo.getPacketDistributor().sendToServer(new PlaceRecipeByIdPayload(alex.containerMenu.containerId,
                ResourceKey.create(Registries.RECIPE, Identifier.parse("minecraft:oak_planks")), true));
        // Cell 0 of the grid stays empty, and all 5 logs stay stored, even though the member holds
        // the craft right.
        assertTrue(alex.containerMenu.getSlot(81).getItem().isEmpty());
        assertEquals(5, count(own(), Items.OAK_LOG));
    }
}
