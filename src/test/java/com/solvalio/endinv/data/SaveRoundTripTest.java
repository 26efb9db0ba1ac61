/*
 * Boots a console server on a temporary world folder and checks two things: that storage written
 * when the server quits is loaded again on the next start, and that withdrawal quotas cap takes.
 * The save test reads workshops.dat directly between two starts, so it depends on the file path
 * and NBT layout the data code writes. Each test creates its own ConsoleHost. The static
 * ServerLevelEndInv.levelEndInvData field holds the live data while a server runs and is expected
 * to be null after quit.
 */
package com.solvalio.endinv.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.workshop.WithdrawalQuotas;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveRoundTripTest {
    /**
     * JUnit gives each test a fresh directory, so no save file carries over from one test to
     * another.
     */
    @TempDir
    Path world;

    @Test
    void storageWrittenAtStopIsReadBackAtNextStart() throws Exception {
        ConsoleHost host = new ConsoleHost(world);
        // This is read from the static field after the host constructor has started the server,
        // because the field is only filled by that start.
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        ServerPlayer dev = host.server().getPlayerList().getPlayerByName("Dev");
        EndlessInventory inv = data.create(dev.getUUID());
        inv.addItem(new ItemStack(Items.ENDER_PEARL, 300));
        // The epoch is captured before quitting so that the reloaded data can be compared with it.
        UUID epoch = data.reservations().epoch();
        assertTrue(host.run("quit") == false);
        assertNull(ServerLevelEndInv.levelEndInvData);

        Path file = world.resolve("data/emma_endinv/workshops.dat");
        // The unlimited accounter lets the whole file be read without an NBT size budget cutting
        // it short.
        CompoundTag saved = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        CompoundTag header = saved.getCompound("data").orElseThrow();
        // A positive sequence shows that at least one snapshot was counted before the checkpoint
        // was written.
        long sequence = header.getLong("workshop_snapshot_sequence").orElseThrow();
        assertTrue(sequence > 0);
        assertTrue(header.getCompound("workshop_reservations").orElseThrow().contains("epoch"));
        // The same checkpoint again is not newer than the stored one, so it is skipped.
        assertFalse(StorageCheckpoint.write(file, saved));

        // A second host on the same folder loads the file; its instance is not kept because the
        // test reads the static field again.
        new ConsoleHost(world);
        EndlessInventoryData loaded = ServerLevelEndInv.levelEndInvData;
        assertEquals(epoch, loaded.reservations().epoch());
        EndlessInventory back = loaded.fromUUID(inv.getUuid());
        assertNotNull(back);
        // All 300 pearls come back as one count under a single key, although a pearl stack holds
        // 16.
        assertEquals(300, back.count(ItemKey.asKey(new ItemStack(Items.ENDER_PEARL))));
        assertEquals(dev.getUUID(), back.getOwnerUUID());
    }

    @Test
    void takesInQuotaScopeAreCappedByTheMembersAllowance() throws Exception {
        ConsoleHost host = new ConsoleHost(world);
        List<String> out = new ArrayList<>();
        host.server().setOutput(out::add);
        ServerPlayer dev = host.server().getPlayerList().getPlayerByName("Dev");
        ServerPlayer alex = host.server().login("Alex", false);
        EndlessInventory inv = ServerLevelEndInv.levelEndInvData.create(dev.getUUID());
        ItemKey stone = ItemKey.asKey(new ItemStack(Items.STONE));
        inv.addItem(stone, 100);
        var rights = inv.getWorkshopPolicy().sharingRights();
        // Members the quota does not name get a default allowance of 5.
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withSharingRights(rights.withQuota(rights.quota().withDefaults(5))));

        // Of the 100 stone, 36 remain after this take.
        assertEquals(64, inv.takeItem(stone, 64).getCount(), "outside a scope nothing is limited");
        // The member asks for 10, and the allowance of 5 caps the take; the next request finds 5
        // of 5 used and returns an empty stack.
        assertEquals(5, WithdrawalQuotas.scoped(alex, () -> inv.takeItem(stone, 10)).getCount());
        assertTrue(WithdrawalQuotas.scoped(alex, () -> inv.takeItem(stone, 10)).isEmpty());
        // The owner takes 10 of the remaining 31, leaving 21, and adds nothing to the quota usage.
        assertEquals(10, WithdrawalQuotas.scoped(dev, () -> inv.takeItem(stone, 10)).getCount(), "the owner has no limit");
        assertEquals(5, inv.quotaUsage().get(alex.getUUID()).used());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Alex overlay] Withdrawal limit reached: 0 of 5")), out.toString());
        host.run("quit");
    }
}
