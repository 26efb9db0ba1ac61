/*
 * Tests EndlessInventory directly, with no server: locking, deposits that are refused, retention,
 * revisions, paged views and anvil wear. Each test builds its stock with addItem and changes
 * settings by replacing the workshop policy through setWorkshopPolicy. It then checks counts and
 * views through the inventory's own queries.
 */
package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.util.ItemKey;
import com.solvalio.endinv.util.SortType;
import com.solvalio.endinv.workshop.DepositFilter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class EndlessInventoryTest {
    /**
     * JUnit creates a new test instance for each method, so every test starts from an empty
     * inventory with fresh random ids.
     */
    private final EndlessInventory inv = new EndlessInventory(UUID.randomUUID(), UUID.randomUUID());

    private static ItemKey key(Item item) {
        return ItemKey.asKey(new ItemStack(item));
    }

    @Test
    void lockIsReentrantAndHeldAgainstOtherThreads() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean entered = new AtomicBoolean();
        // The other thread counts down before trying the lock. Once started.await returns it is
        // running, and only the lock this thread holds can keep it out.
        Thread other = new Thread(() -> { started.countDown(); inv.withExclusiveItems(() -> { entered.set(true); return null; }); });
        int inner = inv.withExclusiveItems(() -> {
            other.start();
            try {
                started.await();
                // The 100 ms pause gives the other thread time to reach withExclusiveItems, so
                // entered would already be set if it could get in.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            assertFalse(entered.get(), "another thread got in while the lock was held");
            // Taking the lock again on the owning thread must not block, and its value 7 passes
            // out through both calls.
            return inv.withExclusiveItems(() -> 7);
        });
        assertEquals(7, inner);
        // The outer call has returned and released the lock, so the other thread can enter within
        // the 5-second join.
        other.join(TimeUnit.SECONDS.toMillis(5));
        assertTrue(entered.get());
    }

    @Test
    void addItemHandsBackWhatFilterOrCapacityRefuses() {
        var allowStone = DepositFilter.ALL.withRule(DepositFilter.Mode.ALLOW,
                new DepositFilter.Rule(DepositFilter.Kind.ITEM, "minecraft:stone", java.util.Optional.empty()));
        // The rule allows only minecraft:stone, so the five dirt come back as a new stack and none
        // are stored.
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withDepositFilter(allowStone));
        ItemStack dirt = new ItemStack(Items.DIRT, 5);
        assertEquals(5, inv.addItem(dirt).getCount());
        assertEquals(5, dirt.getCount(), "the argument is left untouched");
        assertEquals(0, inv.count(key(Items.DIRT)));

        // Stores Integer.MAX_VALUE - 1 stone, so adding 5 more fits only 1 and hands back 4. The
        // count stops at Integer.MAX_VALUE instead of overflowing.
        assertTrue(inv.addItem(key(Items.STONE), Integer.MAX_VALUE - 1).isEmpty());
        ItemStack rest = inv.addItem(new ItemStack(Items.STONE, 5));
        assertEquals(4, rest.getCount());
        assertEquals(Integer.MAX_VALUE, inv.count(key(Items.STONE)));
    }

    @Test
    void automationLeavesRetainedItemsAndZeroEntriesStay() {
        inv.addItem(new ItemStack(Items.COBBLESTONE, 10));
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withRetained(key(Items.COBBLESTONE), 4));
        // Retaining 4 of the 10 leaves 10 - 4 = 6 for automation. Retaining Integer.MAX_VALUE
        // leaves 0, and the item then drops out of the automation list.
        assertEquals(6, inv.automationCount(key(Items.COBBLESTONE)));
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withRetained(key(Items.COBBLESTONE), Integer.MAX_VALUE));
        assertEquals(0, inv.automationCount(key(Items.COBBLESTONE)));
        assertTrue(inv.getAutomationItems().isEmpty());

        // Asking for 64 yields only the 10 there are, and the retained 4 are taken as well.
        assertEquals(10, inv.takeItem(key(Items.COBBLESTONE), 64).getCount(), "direct takes ignore retention");
        // The entry is kept at count zero, so the inventory still has one item and the zero-count
        // lookup still finds it.
        assertEquals(1, inv.getItemSize());
        assertEquals(0, inv.getStackWithZeroCount(key(Items.COBBLESTONE)).count());
        assertTrue(inv.takeItem(key(Items.COBBLESTONE), 1).isEmpty());
    }

    @Test
    void revisionMovesOnEachChangeOnly() {
        // getLastModTime works as a revision that rises on each change. A take of dirt, which was
        // never stored, leaves it as it was, and a policy change raises it.
        long start = inv.getLastModTime();
        inv.addItem(new ItemStack(Items.STONE, 3));
        long added = inv.getLastModTime();
        inv.takeItem(key(Items.STONE), 1);
        long taken = inv.getLastModTime();
        inv.takeItem(key(Items.DIRT), 1);
        assertEquals(taken, inv.getLastModTime(), "an empty take changes nothing");
        inv.setWorkshopPolicy(inv.getWorkshopPolicy().withRetained(key(Items.STONE), 1));
        assertTrue(start < added && added < taken && taken < inv.getLastModTime());
        // The delta since the add reports stone at its current count, 3 - 1 = 2. A delta from the
        // latest revision is an empty Optional.
        var delta = inv.deltaSince(added, 512).orElseThrow();
        assertEquals(java.util.Map.of(key(Items.STONE), 2), delta.counts());
        assertTrue(inv.deltaSince(inv.getLastModTime(), 512).isEmpty());
    }

    @Test
    void pageViewSortsSearchesAndPages() {
        for (Item item : List.of(Items.STONE, Items.OAK_PLANKS, Items.BIRCH_PLANKS, Items.DIRT))
            inv.addItem(new ItemStack(item, 100));
        List<String> ids = inv.getSortedAndFilteredItemView(0, 45, SortType.ID, false, null, "").stream()
                .map(s -> s.getItem().toString()).toList();
        // SortType.ID orders by the id string, so birch_planks, dirt, oak_planks and stone come
        // out in that order.
        assertEquals(List.of("minecraft:birch_planks", "minecraft:dirt", "minecraft:oak_planks", "minecraft:stone"), ids);
        assertEquals(100, inv.getSortedAndFilteredItemView(0, 1, SortType.ID, false, null, "").getFirst().getCount());
        // The true argument reverses the order, so the single first entry is stone.
        assertEquals(Items.STONE, inv.getSortedAndFilteredItemView(0, 1, SortType.ID, true, null, "").getFirst().getItem());
        // Arguments (1, 1) yield only the second entry, dirt.
        assertEquals(List.of(Items.DIRT), inv.getSortedAndFilteredItemView(1, 1, SortType.ID, false, null, "").stream().map(ItemStack::getItem).toList());
        // The search text Plank matches the two planks and neither stone nor dirt.
        assertEquals(2, inv.getSortedAndFilteredItemView(0, 45, SortType.ID, false, null, "Plank").size());
        assertTrue(inv.getSortedAndFilteredItemView(45, 45, SortType.ID, false, null, "").isEmpty());
    }

    @Test
    void theMostWornStoredAnvilWearsFirstAndADamagedOneBreaks() {
        assertFalse(inv.wearAnvil(), "nothing wears without an anvil");
        inv.addItem(new ItemStack(Items.ANVIL));
        inv.addItem(new ItemStack(Items.DAMAGED_ANVIL));
        // wearAnvil returns true only when an anvil broke. The damaged anvil is worn first and
        // breaks. The next call only turns the intact anvil into a chipped one and returns false.
        assertTrue(inv.wearAnvil());
        assertEquals(0, inv.count(key(Items.DAMAGED_ANVIL)));
        assertFalse(inv.wearAnvil());
        assertEquals(1, inv.count(key(Items.CHIPPED_ANVIL)));
        assertEquals(0, inv.count(key(Items.ANVIL)));
    }
}
