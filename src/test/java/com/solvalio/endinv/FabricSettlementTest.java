/*
 * Tests crash_safe_saves settlement in-process. Each start() builds a new ConsoleHost on the same
 * temporary world, so calling it again acts as a server restart. hookedSave wraps the player file
 * write in FabricSettlement.beforeSave and afterSave. checkpointBeforePlayerSave writes the
 * storage data without Dev's file. The next start then has to reverse whatever moved after Dev's
 * last saved file, and keep what that file already held.
 */
package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.endinv.data.EndlessInventoryData;
import com.solvalio.endinv.util.ItemKey;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Crash-safe saves on Fabric: what a landed player save holds is never reversed at the next join,
 * while a transfer the player file never held is.
 */
class FabricSettlementTest {
    @TempDir
    Path world;

    private ConsoleHost start() throws Exception {
        ConsoleHost host = new ConsoleHost(world);
        // Printed lines are thrown away, because these tests read state through the server objects
        // instead.
        host.server().setOutput(line -> { });
        return host;
    }

    private static ServerPlayer dev(ConsoleHost host) {
        return host.server().getPlayerList().getPlayerByName("Dev");
    }

    private static int stored(ConsoleHost host) {
        return ServerLevelEndInv.getEndInvForPlayer(dev(host)).orElseThrow().count(ItemKey.asKey(new ItemStack(Items.STONE)));
    }

    /** Saves the player's file the way the woven save hook does. */
    private static void hookedSave(ConsoleHost host) {
        var storage = host.server().getPlayerList().playerIo;
        // The value from beforeSave is passed on to afterSave, so the two calls have to bracket
        // storage.save in this order.
        var save = FabricSettlement.beforeSave(storage, dev(host));
        storage.save(dev(host));
        FabricSettlement.afterSave(save);
    }

    private ConsoleHost startCrashSafe() throws Exception {
        Files.createDirectories(world.resolve("serverconfig"));
        // The config is written before the host starts, so it loads with crash_safe_saves on.
        Files.writeString(world.resolve("serverconfig/emma_endinv-server.json"), "{\"crash_safe_saves\": true}");
        return start();
    }

    @Test
    void aLandedSaveSettlesWhileAnUnsavedDepositIsReversed() throws Exception {
        ConsoleHost host = startCrashSafe();
        host.run("/workshop");
        // Ten stone in inventory slot 0 show up in the open menu at slot 72, from which they are
        // picked up and put down on storage slot 0.
        dev(host).getInventory().setItem(0, new ItemStack(Items.STONE, 10));
        host.run("slot 72");
        host.run("slot 0");
        assertEquals(10, stored(host));
        hookedSave(host);
        host.run("quit");

        host = start();
        assertEquals(10, stored(host), "the saved deposit stays in storage");
        assertEquals(0, dev(host).getInventory().countItem(Items.STONE));
        host.run("/workshop");
        // Picking up from storage slot 0 with the 1 argument and putting the stack down at slot 72
        // leaves 5 stored.
        host.run("slot 0 1");
        host.run("slot 72");
        assertEquals(5, stored(host));
        // Another player's save writes the storage data; the server then dies before Dev's file is written.
        EndlessInventoryData.checkpointBeforePlayerSave(host.server());

        // No quit comes before this start, so the only save since the restart is the storage
        // checkpoint.
        host = start();
        assertEquals(10, stored(host), "the withdrawal the player file never held is put back");
        assertEquals(0, dev(host).getInventory().countItem(Items.STONE));
        host.run("quit");
    }

    @Test
    void aPlacementIntoTheWorkshopGridTheFileNeverHeldIsPutBack() throws Exception {
        ConsoleHost host = startCrashSafe();
        host.run("/workshop");
        EndlessInventory own = ServerLevelEndInv.getEndInvForPlayer(dev(host)).orElseThrow();
        own.addItem(new ItemStack(Items.CRAFTING_TABLE));
        own.addItem(new ItemStack(Items.OAK_LOG, 10));
        // Places the oak planks recipe by id, which moves one of the ten logs out of storage: 10 -
        // 1 = 9 remain.
        host.run("send emma_endinv:place_recipe_by_id 01 \"minecraft:oak_planks\" 00");
        assertEquals(9, own.count(ItemKey.asKey(new ItemStack(Items.OAK_LOG))));
        EndlessInventoryData.checkpointBeforePlayerSave(host.server());

        host = start();
        own = ServerLevelEndInv.getEndInvForPlayer(dev(host)).orElseThrow();
        assertEquals(10, own.count(ItemKey.asKey(new ItemStack(Items.OAK_LOG))), "the log on the grid is the player's, put back");
        host.run("quit");
    }
}
