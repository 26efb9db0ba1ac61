/*
 * Calls WorkshopOperations directly against one storage owned by Dev, which the second player has
 * selected. Each request carries a session id and a sequence number; the session keeps a window of
 * receipts, so a repeated request replays its first answer and a reused or old sequence is
 * refused. Kit, materials and quota saves send the value they expect to replace and fail with
 * STALE_REVISION when it no longer matches. The tests also cover how rights, quotas and filter
 * rules decide the result. Each test starts and quits its own server.
 */
package com.solvalio.endinv.workshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopOperations.Action;
import com.solvalio.endinv.workshop.WorkshopOperations.Request;
import com.solvalio.endinv.workshop.WorkshopOperations.Status;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the /workshop jobs rest on. */
class WorkshopOperationsTest {
    @TempDir
    Path world;
    private ConsoleHost host;
    private ServerPlayer dev, alex;
    private EndlessInventory inv;

    @BeforeEach
    void start() throws Exception {
        host = new ConsoleHost(world);
        // Console output is dropped, because these tests check return values rather than chat
        // lines.
        host.server().setOutput(line -> { });
        dev = host.server().getPlayerList().getPlayerByName("Dev");
        alex = host.server().login("Alex", false);
        inv = ServerLevelEndInv.levelEndInvData.create(dev.getUUID());
        // Selecting the storage does not by itself give any rights; the tests below grant them.
        ServerLevelEndInv.levelEndInvData.select(alex.getUUID(), inv.getUuid());
    }

    @AfterEach
    void stop() {
        host.run("quit");
    }

    private static ItemKey key(Item item) {
        return ItemKey.asKey(new ItemStack(item));
    }

    private Request next(ServerPlayer player, Action action, String preset) {
        var session = WorkshopOperations.session(player);
        // The next sequence is one past the session's highest. With -1 as the revision, requests
        // in these tests pass the revision check, while a revision of lastModTime − 1 is refused
        // below.
        return new Request(session.id(), session.highestSequence() + 1, inv.getUuid(), -1L, action, preset);
    }

    private void rights(SharingRights rights) {
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withSharingRights(rights));
    }

    @Test
    void requestWindowReplaysRepeatsAndRefusesStaleOrConflicting() {
        // 10 stone in inventory slot 9 are deposited.
        dev.getInventory().setItem(9, new ItemStack(Items.STONE, 10));
        Request deposit = next(dev, Action.DEPOSIT_ALL, "");
        var first = WorkshopOperations.execute(dev, deposit);
        // The slot is filled again so that a real second run would deposit 10 more; a count still
        // at 10 shows the repeat was replayed.
        dev.getInventory().setItem(9, new ItemStack(Items.STONE, 10));
        assertSame(first, WorkshopOperations.execute(dev, deposit), "a repeat replays the first receipt");
        assertEquals(10, inv.count(key(Items.STONE)), "and runs nothing again");
        // The same session and sequence with a different action conflicts with the stored receipt.
        Request other = new Request(deposit.session(), deposit.sequence(), inv.getUuid(), -1L, Action.DEPOSIT_MATCHING, "");
        assertEquals(Status.REQUEST_CONFLICT, WorkshopOperations.execute(dev, other).status());
        WorkshopOperations.execute(dev, next(dev, Action.FILTER_CLEAR, ""));
        // Sequence 0 is refused as invalid, whereas the sequences used from 1 upward are accepted.
        Request old = new Request(deposit.session(), 0, inv.getUuid(), -1L, Action.FILTER_CLEAR, "");
        assertEquals(Status.INVALID_REQUEST, WorkshopOperations.execute(dev, old).status());
        // A session the server does not know is reported as stale.
        Request stranger = new Request(UUID.randomUUID(), 9, inv.getUuid(), -1L, Action.FILTER_CLEAR, "");
        assertEquals(Status.STALE_SESSION, WorkshopOperations.execute(dev, stranger).status());
        var stale = new Request(deposit.session(), 1, inv.getUuid(), -1L, Action.FILTER_CLEAR, "");
        // Jumping to sequence 70 moves the window, so sequence 5 is then stale; sequence 1 still
        // meets its stored receipt and conflicts.
        WorkshopOperations.execute(dev, new Request(deposit.session(), 70, inv.getUuid(), -1L, Action.FILTER_CLEAR, ""));
        assertEquals(Status.STALE_REQUEST, WorkshopOperations.execute(dev, new Request(deposit.session(), 5, inv.getUuid(), -1L, Action.FILTER_CLEAR, "")).status());
        assertEquals(Status.REQUEST_CONFLICT, WorkshopOperations.execute(dev, stale).status());
    }

    @Test
    void savesAreCompareAndSet() {
        var kit = new WorkshopPolicy.Loadout(List.of(new WorkshopPolicy.SlotTarget(0, key(Items.BREAD), 5)));
        var empty = new WorkshopPolicy.Loadout(List.of());
        // The save expects an empty kit and stores a 5-bread kit in slot 0.
        assertEquals(Status.COMPLETE, WorkshopOperations.saveKit(dev, inv.getUuid(), "food", false, empty, kit).status());
        // The stored kit is no longer empty, so a save that still expects empty is stale.
        var stale = WorkshopOperations.saveKit(dev, inv.getUuid(), "food", false, empty, empty);
        assertEquals(Status.STALE_REVISION, stale.status());
        assertEquals(kit, stale.kit().orElseThrow(), "a stale save answers with the current kit");

        var list = List.of(ItemStackLike.asKey(key(Items.STONE), 9));
        assertEquals(Status.COMPLETE, WorkshopOperations.saveMaterials(dev, inv.getUuid(), "wall", List.of(), list).status());
        // The list now holds 9 stone, so a save that expects an empty list is refused.
        assertEquals(Status.STALE_REVISION, WorkshopOperations.saveMaterials(dev, inv.getUuid(), "wall", List.of(), List.of()).status());
        assertEquals(Status.COMPLETE, WorkshopOperations.saveMaterials(dev, inv.getUuid(), "wall", list, List.of()).status());
        assertTrue(inv.getWorkshopPolicy().materialLists().isEmpty(), "an empty list deletes it");

        var quota = inv.getWorkshopPolicy().sharingRights().quota();
        // The default becomes 3 and Alex gets 9 by name; the limit read back for Alex is the 9
        // given by name.
        assertEquals(Status.COMPLETE, WorkshopOperations.saveQuota(dev, inv.getUuid(), quota, quota.withDefaults(3), Map.of("Alex", 9)).status());
        assertEquals(Status.STALE_REVISION, WorkshopOperations.saveQuota(dev, inv.getUuid(), quota, quota, Map.of()).status());
        assertEquals(9, inv.getWorkshopPolicy().sharingRights().quota().limitFor(alex.getUUID(), inv.getWorkshopPolicy().sharingRights()));

        var session = WorkshopOperations.session(dev);
        // A revision one below the storage's last change is refused as stale.
        var outdated = new Request(session.id(), session.highestSequence() + 1, inv.getUuid(), inv.getLastModTime() - 1, Action.FILTER_CLEAR, "");
        assertEquals(Status.STALE_REVISION, WorkshopOperations.execute(dev, outdated).status());
    }

    @Test
    void rightsAndQuotasDecideWhatMembersMayDo() {
        // Storage holds 20 bread, and the kit asks for 10 in slot 0.
        inv.addItem(key(Items.BREAD), 20);
        var kit = new WorkshopPolicy.Loadout(List.of(new WorkshopPolicy.SlotTarget(0, key(Items.BREAD), 10)));
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withLoadout("food", kit));
        assertEquals(Status.UNAVAILABLE, WorkshopOperations.execute(alex, next(alex, Action.RESTOCK, "food")).status(),
                "a player the rights do not name cannot reach the storage");

        // View alone is not enough for restocking or for clearing the filter.
        rights(inv.getWorkshopPolicy().sharingRights().withMember(alex.getUUID(), SharingRights.Right.VIEW.bit()));
        assertEquals(Status.NO_ACCESS, WorkshopOperations.execute(alex, next(alex, Action.RESTOCK, "food")).status());
        assertEquals(Status.NO_ACCESS, WorkshopOperations.execute(alex, next(alex, Action.FILTER_CLEAR, "")).status());

        var rights = inv.getWorkshopPolicy().sharingRights().withMember(alex.getUUID(), SharingRights.USE);
        // Use rights come with a default allowance of 6, less than the 10 the kit asks for.
        rights(rights.withQuota(rights.quota().withDefaults(6)));
        var limited = WorkshopOperations.execute(alex, next(alex, Action.RESTOCK, "food"));
        assertEquals(Status.NO_ACCESS, limited.status(), limited.message());
        assertEquals(20, inv.count(key(Items.BREAD)), "a take cut by the limit is put back");
        assertEquals(0, alex.getInventory().countItem(Items.BREAD));
        assertTrue(WorkshopOperations.execute(dev, next(dev, Action.RESTOCK, "food")).complete(), "the owner has no limit");

        assertTrue(WorkshopOperations.history(alex, 0, 8, null, null).isEmpty(), "history is for admins");
        // The earlier operations in this test leave at least 4 history entries.
        assertTrue(WorkshopOperations.history(dev, 0, 8, null, null).orElseThrow().entries().size() >= 4);
    }

    @Test
    void filterRulesDecideWhatMayBeStored() {
        // The dirt in slot 0 is the held item that the "deny exact" rule below takes effect on.
        dev.getInventory().setItem(0, new ItemStack(Items.DIRT));
        // A rule with no kind is refused, and so is a tag id that does not parse as an identifier.
        assertEquals(Status.INVALID, WorkshopOperations.execute(dev, next(dev, Action.FILTER_ADD, "allow")).status());
        assertEquals(Status.INVALID, WorkshopOperations.execute(dev, next(dev, Action.FILTER_ADD, "allow tag Not_An_Id")).status());
        assertTrue(WorkshopOperations.execute(dev, next(dev, Action.FILTER_ADD, "allow tag minecraft:planks")).complete());
        assertTrue(inv.addItem(new ItemStack(Items.BIRCH_PLANKS, 3)).isEmpty());
        // Stone is not in the allowed planks tag, so both items come back as the remainder.
        assertEquals(2, inv.addItem(new ItemStack(Items.STONE, 2)).getCount());
        assertTrue(WorkshopOperations.execute(dev, next(dev, Action.FILTER_ADD, "deny exact")).complete());
        assertTrue(inv.addItem(new ItemStack(Items.STONE, 2)).isEmpty(), "switching to deny drops the allow rules");
        // With dirt held when "deny exact" was added, dirt is now refused.
        assertEquals(1, inv.addItem(new ItemStack(Items.DIRT)).getCount());
        // After the switch only the deny rule exists, so rule 2 cannot be removed.
        assertEquals(Status.INVALID, WorkshopOperations.execute(dev, next(dev, Action.FILTER_REMOVE, "2")).status());
    }
}
