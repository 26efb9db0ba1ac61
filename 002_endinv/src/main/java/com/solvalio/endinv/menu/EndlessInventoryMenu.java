package com.solvalio.endinv.menu;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * The mod's own Workshop menu. Its stations, its page of the Workshop and its recipe book come
 * with the menu's own issue; for now it holds only the station-transfer scope that
 * {@link com.solvalio.endinv.transfer.MenuTransfers} enters while this menu is open.
 */
public abstract class EndlessInventoryMenu extends AbstractContainerMenu {
    /**
     * Held while a transfer runs against this menu. Re-entrant, so a transfer that starts another
     * on the same thread goes on; a transfer from another thread waits for the first.
     */
    private final ReentrantLock stationTransfer = new ReentrantLock();

    protected EndlessInventoryMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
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
}
