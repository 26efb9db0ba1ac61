// Stand-in for JEI's IGuiHandlerRegistration: where a plugin registers its screen handlers.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiHandlerRegistration {
    <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> screenClass, IGuiContainerHandler<?> handler);
}
