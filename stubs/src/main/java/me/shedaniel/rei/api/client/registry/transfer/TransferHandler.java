// Stand-in for REI's TransferHandler: moves a shown recipe into the open menu when its "+" is
// pressed. REI asks first without crafting, to show the button's state, and tries handlers by
// priority until one applies.
package me.shedaniel.rei.api.client.registry.transfer;

import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public interface TransferHandler {
    default double getPriority() { return 0; }

    Result handle(Context context);

    interface Context {
        AbstractContainerMenu getMenu();
        AbstractContainerScreen<?> getContainerScreen();
        Display getDisplay();
        boolean isActuallyCrafting();
        boolean isStackedCrafting();
    }

    final class Result {
        private final boolean applicable, successful;
        private final Component error;
        private boolean blocking;

        private Result(boolean applicable, boolean successful, Component error) {
            this.applicable = applicable;
            this.successful = successful;
            this.error = error;
        }

        public static Result createNotApplicable() { return new Result(false, false, null); }
        public static Result createFailed(Component error) { return new Result(true, false, error); }
        public static Result createSuccessful() { return new Result(true, true, null); }

        public Result blocksFurtherHandling() {
            blocking = true;
            return this;
        }

        public boolean isApplicable() { return applicable; }
        public boolean isSuccessful() { return successful; }
        public boolean isBlocking() { return blocking; }
        public Component getError() { return error; }
    }
}
