/*
 * Places a chest, marks it with a Storage Tag, and checks what the tracker records and shows. The
 * index holds each container's position, owner, visibility and item counts, and lists shulker
 * contents as nested entries. Visibility can be owner, team or public; only the owner or an admin
 * may change it, and team membership is checked when the index is read. A snapshot is refreshed
 * after REFRESH_INTERVAL ticks and is saved with the world.
 */
package com.solvalio.endinv.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.ModInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

/** Tracking containers with a Storage Tag, their snapshots, and who sees them. */
class StorageTrackerTest extends ConsoleTest {
    /**
     * The chest helper, request and tag all aim at this one overworld position.
     */
    private static final BlockPos CHEST = new BlockPos(1, 64, 1);

    /** Places a chest with 5 diamonds and a shulker box holding 7 iron ingots. */
    private ChestBlockEntity chest() {
        run("/setblock 1 64 1 chest");
        ChestBlockEntity chest = (ChestBlockEntity) host.server().overworld().getBlockEntity(CHEST);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 5));
        run("/give shulker_box[container=[{slot:0,item:{id:iron_ingot,count:7}}]]");
        // The shulker box is copied into chest slot 1 so the chest keeps its own stack when the
        // inventory is cleared on the next line.
        chest.setItem(1, dev().getInventory().getItem(0).copy());
        dev().getInventory().clearContent();
        return chest;
    }

    /** What the player is sent for a request about the chest. */
    private String request(String player, StorageRequestPayload.Action action) {
        run("as " + player);
        // Every request names the overworld and the position of the chest.
        ModInfo.getPacketDistributor().sendToServer(new StorageRequestPayload(action, Level.OVERWORLD, CHEST));
        return String.join("\n", out);
    }

    private void tag(String player) {
        // The tag goes into slot 0 and is then used on the chest's block.
        player(player).getInventory().setItem(0, StorageTag.create(1));
        run("as " + player + " use 1 64 1");
    }

    @Test
    void aStorageTagUsedOnAChestTracksItsContentsAndThoseOfAShulkerBoxInIt() {
        chest();
        tag("Dev");
        // The tag's use marks the chest for tracking instead of opening it.
        assertFalse(out.stream().anyMatch(line -> line.contains("opened")), "the chest does not open");
        assertTrue(dev().getInventory().getItem(0).isEmpty(), "the tag is used up");
        String index = request("Dev", StorageRequestPayload.Action.INDEX);
        // A newly tracked container is visible only to its owner.
        assertTrue(index.contains("pos=BlockPos[x=1, y=64, z=1], owner=" + dev().getUUID() + ", ownerName=Dev, displayName=Chest, visibility=OWNER"), index);
        // The 7 iron ingots inside the shulker box appear as a nested entry under its stack.
        assertTrue(index.contains("item=minecraft:diamond, components={}], count=5]") && index.contains("nested=[ItemStackLike[key=ItemKey[item=minecraft:iron_ingot, components={}], count=7]]"), index);
    }

    @Test
    void materialListsShowTrackedContainersAsLastSeenAndNotAvailable() {
        chest();
        tag("Dev");
        run("/give diamond", "/workshop", "/workshop materials add house 10");
        String shown = run("/workshop materials show house");
        // The 5 diamonds in the tracked chest are listed as last seen, but they are not counted as
        // available toward the 10 needed.
        assertTrue(shown.contains("1 tracked containers") && shown.contains("Diamond: need 10, here 0, other storages 0, missing 10")
                && shown.contains("tracked, last seen (not available): 5 in Chest 1 64 1"), shown);
    }

    @Test
    void theOwnersTeamOrEveryoneMaySeeAChestAndOnlyItsOwnerOrAnAdminSaySo() {
        chest();
        // Bob and Alex join; Alex goes into the builders team and Bob stays outside it.
        run("as Alex", "as Bob", "/team add builders", "/team join builders Alex");
        tag("Alex");
        assertEquals(1, StorageTracker.visibleIndex(player("Alex")).size());
        assertTrue(StorageTracker.visibleIndex(player("Bob")).isEmpty(), "the owner's alone by default");
        // Bob is neither the owner nor an admin, so his change is refused.
        assertTrue(request("Bob", StorageRequestPayload.Action.VISIBILITY_PUBLIC).contains("message=Only the container's owner or an admin"));
        request("Alex", StorageRequestPayload.Action.VISIBILITY_TEAM);
        assertTrue(StorageTracker.visibleIndex(player("Bob")).isEmpty(), "Bob is not in Alex's team");
        run("/team join builders Bob");
        assertEquals(1, StorageTracker.visibleIndex(player("Bob")).size());
        run("/team add miners", "/team join miners Bob");
        // Joining miners takes Bob out of builders, since a player is on one team at a time, and
        // the chest drops out of his view.
        assertTrue(StorageTracker.visibleIndex(player("Bob")).isEmpty(), "the team is read as it is now");
        // Dev changes visibility as an admin, although Alex owns the chest.
        assertTrue(request("Dev", StorageRequestPayload.Action.VISIBILITY_PUBLIC).contains("message=Chest at 1 64 1 is now visible to public"),
                "an admin may say so for any container");
        assertEquals(List.of(CHEST), StorageTracker.visibleIndex(player("Bob")).stream().map(TrackedContainer::pos).toList());
        tag("Bob");
        // Tagging a chest that is already tracked tells the player who owns it.
        assertTrue(out.contains("[Bob overlay] This container is tracked by Alex"), out.toString());
    }

    @Test
    void theTickRefreshesASnapshotAndTheIndexOutlastsARestart() throws Exception {
        ChestBlockEntity chest = chest();
        tag("Dev");
        chest.setItem(0, new ItemStack(Items.DIAMOND, 9));
        // One tick short of the interval, the index still shows the old count of 5.
        run("tick " + (StorageTracker.REFRESH_INTERVAL - 1));
        assertTrue(request("Dev", StorageRequestPayload.Action.INDEX).contains("count=5]"), "not refreshed before its time");
        // The tick that completes the interval picks up the 9 diamonds now in the chest.
        run("tick");
        assertTrue(request("Dev", StorageRequestPayload.Action.INDEX).contains("item=minecraft:diamond, components={}], count=9]"));
        host.run("quit");
        start();
        assertTrue(request("Dev", StorageRequestPayload.Action.INDEX).contains("count=9]"), "the index was saved with the world");
    }
}
