/*
 * Types each /workshop subcommand through the console as Dev or another player. Each check covers
 * both the printed result and the storage, inventory or policy behind it. The tests cover the
 * chest menu for a client without the mod, deposits with keep amounts and protection, filters,
 * stock targets and alerts, and kits. They also cover material lists, withdrawal quotas, rights
 * and groups, which storages the manage list lets a player see, and reservations, history and
 * load, which need their rights. Stored amounts are read with count on the storage, so effects are
 * checked apart from the printed text.
 */
package com.solvalio.endinv.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.util.ItemKey;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Each job of /workshop, typed as a player would type it into the console. */
class WorkshopCommandTest extends ConsoleTest {
    @Test
    void aVanillaClientGetsTheChestViewThatKeepsItsItems() throws Exception {
        // Steve joins as a client without the mod, so /workshop opens a 6x9 chest menu instead of
        // the Workshop screen.
        run("as Steve vanilla");
        ServerPlayer steve = player("Steve");
        steve.getInventory().add(new ItemStack(Items.COBBLESTONE, 640));
        String opened = run("as Steve /workshop");
        assertTrue(opened.contains("[Steve menu] opened \"Dimensional Workshop 2\" (6x9)"), opened);
        EndlessInventory own = ServerLevelEndInv.getEndInvForPlayer(steve).orElseThrow();
        // 640 cobblestone fill ten stacks in inventory order: nine in the hotbar and one in the
        // main inventory. Storing the main inventory therefore takes only 64.
        assertTrue(run("as Steve slot 47").contains("[Stored: 64]"), "the hopper stores the main inventory, not the hotbar");
        assertEquals(64, count(own, Items.COBBLESTONE));
        // Carried stacks go in whole with a left click; the right click stores one.
        run("as Steve slot 81", "as Steve slot 0");
        // Slot 81 is the first hotbar slot below a 54-slot chest menu and its 27 main inventory
        // slots. Its stack is picked up and dropped on slot 0, raising the stored amount from 64
        // to 128.
        assertEquals(128, count(own, Items.COBBLESTONE));
        // With an empty cursor, clicking the storage slot takes one full stack of 64.
        String withdrawn = run("as Steve slot 0");
        assertTrue(withdrawn.contains("carried: 64 Cobblestone"), withdrawn);
        assertEquals(64, count(own, Items.COBBLESTONE), "a full stack was taken onto the cursor");
        // The right click drops one of the 64 carried back into storage, giving 65.
        run("as Steve slot 0 1");
        assertEquals(65, count(own, Items.COBBLESTONE));
        // Quitting and starting again reloads the storage from the same world directory.
        host.run("quit");

        start();
        assertTrue(run("as Steve vanilla /workshop").contains("[Stored: 65]"), "stored items survive a restart");
    }

    @Test
    void depositsKeepProtectedAndKeptItems() {
        run("/workshop");
        var inventory = dev().getInventory();
        inventory.setItem(0, new ItemStack(Items.STONE, 10));
        inventory.setItem(9, new ItemStack(Items.STONE, 64));
        inventory.setItem(10, new ItemStack(Items.STONE, 36));
        inventory.setItem(11, new ItemStack(Items.DIRT, 10));
        // The hotbar's 10 stone count toward the 40 kept. Of 110 stone, 70 can go, and the 100
        // stone plus 10 dirt in the main inventory drop to 30.
        assertTrue(run("/workshop keep 40").contains("Workshop policy saved"));
        String preview = run("/workshop deposit preview");
        assertTrue(preview.contains("Would deposit 70 Stone") && preview.contains("Would deposit 10 Dirt")
                && preview.contains("Remaining in main inventory: 30"), preview);
        assertEquals(0, count(own(), Items.STONE), "a preview moves nothing");
        // Matching deposits only kinds already stored, and the storage is empty at this point.
        assertTrue(run("/workshop deposit matching").contains("moved 0 items"), "nothing matches an empty storage");
        assertTrue(run("/workshop deposit").contains("COMPLETE: Stored the main inventory; moved 80 items"));
        assertEquals(70, count(own(), Items.STONE));
        assertEquals(40, inventory.countItem(Items.STONE));
        inventory.setItem(12, new ItemStack(Items.DIRT, 3));
        inventory.setItem(13, new ItemStack(Items.DIAMOND, 3));
        // Storage now holds stone and dirt, so matching picks up the 3 dirt and leaves the 3
        // diamonds.
        assertTrue(run("/workshop deposit preview matching").contains("Would deposit 3 Dirt"));
        assertTrue(run("/workshop deposit matching").contains("moved 3 items"));
        assertEquals(3, inventory.countItem(Items.DIAMOND), "only kinds the storage holds are matched");
        // retained is the amount deposits leave behind. Protecting stone raises it to
        // Integer.MAX_VALUE, and unprotecting brings it back to 0.
        run("/workshop protect");
        assertEquals(Integer.MAX_VALUE, own().getWorkshopPolicy().retained(ItemKey.asKey(new ItemStack(Items.STONE))));
        run("/workshop unprotect");
        assertEquals(0, own().getWorkshopPolicy().retained(ItemKey.asKey(new ItemStack(Items.STONE))));
    }

    @Test
    void filterTargetsAndAlerts() {
        run("/give dirt 1", "/workshop");
        String added = run("/workshop filter add deny item");
        assertTrue(added.contains("COMPLETE"), added);
        // The deny rule names dirt, the only item given, and is listed as rule 1.
        assertTrue(run("/workshop filter show").contains("1: item minecraft:dirt"));
        dev().getInventory().setItem(9, new ItemStack(Items.DIRT, 5));
        run("/workshop deposit");
        // The 1 given dirt plus the 5 placed stay put because the deny rule refuses dirt.
        assertEquals(6, dev().getInventory().countItem(Items.DIRT), "a refused item stays in the inventory");
        run("/workshop filter remove 1");
        // Removing rule 1 empties the deny list. An allow rule followed by clear returns the
        // filter to all items.
        assertTrue(run("/workshop filter show").contains("deny list: 0 rules"));
        run("/workshop filter add allow tag minecraft:planks");
        run("/workshop filter clear");
        assertTrue(run("/workshop filter show").contains("All items"));

        assertTrue(run("/workshop target set 10").contains("Workshop policy saved"));
        String status = run("/workshop target status");
        // With a target of 10 dirt and none stored, all 10 count as missing.
        assertTrue(status.contains("Dirt: need 10, stored 0, usable 0, missing 10"), status);
        assertTrue(run("/workshop alerts off").contains("No more stock target chat lines"));
        assertTrue(run("/workshop alerts on").contains("You'll get a chat line"));
        // With alerts back on, forty ticks are enough for a below-target chat line.
        assertTrue(run("tick 40").contains("Below stock target"), "a chat line when stock is below a target");
    }

    @Test
    void kitsRestockFromStorageAndRefuseWhatTheyCannot() {
        run("/give iron_pickaxe", "/give bread 10", "/workshop");
        // Both presets are saved while the inventory holds the pickaxe and 10 bread.
        assertTrue(run("/workshop kit save tools").contains("Workshop policy saved"));
        assertTrue(run("/workshop mykit save lunch").contains("COMPLETE"));
        dev().getInventory().clearContent();
        String missing = run("/workshop kit apply tools");
        // With the inventory cleared and storage empty, apply reports the pickaxe as missing.
        assertTrue(missing.contains("MISSING_ITEMS") && missing.contains("Missing 1 Iron Pickaxe"), missing);
        own().addItem(new ItemStack(Items.IRON_PICKAXE));
        own().addItem(new ItemStack(Items.BREAD, 20));
        // Dirt in slot 1 occupies a kit slot, and the whole apply is refused, so the 20 stored
        // bread stay untouched.
        dev().getInventory().setItem(1, new ItemStack(Items.DIRT));
        String blocked = run("/workshop kit apply tools");
        assertTrue(blocked.contains("Occupied slots: [1]"), blocked);
        assertEquals(20, count(own(), Items.BREAD), "nothing moves when a slot is occupied");
        dev().getInventory().setItem(1, ItemStack.EMPTY);
        assertTrue(run("/workshop kit preview tools").contains("ready"));
        // One pickaxe plus 10 bread is 11 items moved, leaving 10 of the 20 bread in storage.
        assertTrue(run("/workshop kit apply tools").contains("moved 11 items"));
        assertEquals(10, dev().getInventory().countItem(Items.BREAD));
        // The inventory already matches lunch, so nothing moves.
        assertTrue(run("/workshop mykit apply lunch").contains("moved 0 items"), "a full kit needs nothing");
        assertTrue(run("/workshop kit remove tools").contains("Workshop policy saved"));
        // The second removal finds no preset named tools.
        assertTrue(run("/workshop kit remove tools").contains("Unknown saved preset"));
        assertTrue(run("/workshop mykit remove lunch").contains("COMPLETE"));
    }

    @Test
    void materialsQuotaRightsAndGroups() {
        run("/give stone", "/workshop", "as Alex /give dirt");
        dev().getInventory().setSelectedSlot(0);
        assertTrue(run("/workshop materials add house 100").contains("Workshop policy saved"));
        String shown = run("/workshop materials show house");
        // The stone in selected slot 0 is the item added to house, with need 100 and none stored
        // anywhere.
        assertTrue(shown.contains("Stone: need 100, here 0, other storages 0, missing 100"), shown);
        assertTrue(run("/workshop materials remove house").contains("Workshop policy saved"));

        assertTrue(run("/workshop quota").contains("You have no withdrawal limit"));
        assertTrue(run("/workshop quota default 5", "/workshop quota window 30").contains("Withdrawal limits saved"));
        assertTrue(run("/workshop quota member Alex 7").contains("Withdrawal limits saved"));
        String quota = run("/workshop quota show");
        // Window 30 and default 5 print as "per 30 min: members 5", with Alex's own limit of 7
        // listed beside it.
        assertTrue(quota.contains("per 30 min: members 5") && quota.contains("Alex 7"), quota);

        assertTrue(run("/workshop permissions member Alex view,deposit").contains("COMPLETE"));
        assertTrue(run("/workshop group set builders view,withdraw", "/workshop group assign builders Alex").contains("COMPLETE"));
        assertTrue(run("/workshop group show").contains("assignments: {"));
        assertTrue(run("/workshop permissions show").contains("Your rights: view,deposit,withdraw,craft,manage"));
        // Alex selects Dev's storage by UUID. The reply lists it as current, owned by Dev, with
        // Alex on the whitelist.
        String selected = run("as Alex manage select " + own().getUuid());
        assertTrue(selected.contains("[Alex packet] EndInvListPayload[entries=[EndInvSummary[id=" + own().getUuid()
                + ", owner=Dev, whitelist=[Alex], users=[Dev], access=WHITELIST, current=true"), selected);
        assertTrue(run("as Alex /workshop permissions show").contains("Your rights: view,deposit"));
        // Without the manage right, Alex is refused both the defaults edit and group show.
        String refused = run("as Alex /workshop permissions defaults use");
        assertTrue(refused.contains("NO_ACCESS"), refused);
        assertTrue(run("as Alex /workshop group show").contains("(failure) Storage management permission required"));
        // Alex's limit is his member value of 7, with nothing withdrawn yet.
        assertTrue(run("as Alex /workshop quota").contains("Withdrawal limit: 7 of 7"));
        assertTrue(run("/workshop group reset Alex", "/workshop group remove builders", "/workshop permissions reset Alex").contains("COMPLETE"));
        assertTrue(run("/workshop history").contains("SET_RIGHTS_MEMBER COMPLETE"), "rights edits are audited");
    }

    @Test
    void theWorkshopListShowsInspectsAndSelectsOnlyViewableStorages() {
        run("/give diamond 3", "/workshop", "as Alex /workshop");
        // Dev now has 3 diamonds stored and 3 more in his inventory.
        own().addItem(new ItemStack(Items.DIAMOND, 3));
        String id = own().getUuid().toString();
        String listed = run("as Alex manage list");
        // Alex has no rights on Dev's storage yet, so it is left out of his list and both inspect
        // and select are refused.
        assertTrue(!listed.contains(id) && listed.contains("owner=Alex"), listed);
        for (String refused : List.of(run("as Alex manage inspect " + id), run("as Alex manage select " + id)))
            assertTrue(refused.contains("message=Storage unavailable or access revoked"), refused);
        assertTrue(run("as Alex /workshop permissions show").contains("Your rights: view,deposit,withdraw,craft,manage"),
                "a refused select keeps Alex on his own storage");

        // The view right alone is enough to inspect: one item type with a count of 3.
        run("/workshop permissions member Alex view");
        String inspected = run("as Alex manage inspect " + id);
        assertTrue(inspected.contains("EndInvDetailPayload[inventoryId=" + id) && inspected.contains("count=3]], totalTypes=1]"), inspected);
        String all = run("manage list");
        // Dev, as an admin, sees every storage, Alex's included.
        assertTrue(all.contains(id) && all.contains("owner=Alex") && all.contains("whitelist=[Alex]"), "an admin lists every storage: " + all);
    }

    @Test
    void reservationsHistoryAndLoadNeedTheirRights() {
        run("/give diamond 10", "/workshop");
        own().addItem(new ItemStack(Items.DIAMOND, 10));
        dev().getInventory().setSelectedSlot(0);
        String started = run("/workshop reservations start 4");
        assertTrue(started.contains("RESERVED"), started);
        // Reserving 4 takes them out of the counted stock, from 10 down to 6.
        assertEquals(6, count(own(), Items.DIAMOND));
        String listed = run("tick", "/workshop reservations");
        assertTrue(listed.contains("Source-owned reservations: 1"), listed);
        // The job id is whatever follows "cancel " in the listing, 7 being that prefix's length.
        String job = listed.substring(listed.indexOf("cancel ") + 7).trim();
        assertTrue(run("tick", "/workshop reservations cancel " + job).contains("RETURNED"));
        // Cancelling returns all 4 reserved diamonds.
        assertEquals(10, count(own(), Items.DIAMOND));
        assertTrue(run("/workshop reservations cancel nonsense").contains("Invalid reservation UUID"));

        String history = run("tick", "/workshop history");
        assertTrue(history.contains("RESERVE_INGREDIENTS") && history.contains("CANCEL_RESERVATION"), history);
        assertTrue(run("/workshop history entry 1").contains("Actor Dev"));
        // Paging before entry 2 shows entry #1.
        assertTrue(run("/workshop history before 2").contains("#1 "));
        // Alex is not a Workshop admin, so both history and load fail for him.
        assertTrue(run("as Alex /workshop history").contains("(failure)"), "history is for admins only");
        assertTrue(run("/workshop load").contains("Server load"));
        assertTrue(run("as Alex /workshop load").contains("(failure)"));
    }
}
