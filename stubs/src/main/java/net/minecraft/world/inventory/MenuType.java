// Stand-in for Minecraft's MenuType: the kind of menu, which tells a client what screen to draw.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    /** A chest screen of six rows of nine. */
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>(null);
    /** A chest screen of three rows of nine. */
    public static final MenuType<AbstractContainerMenu> GENERIC_9x3 = new MenuType<>(null);
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new);
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<>(FurnaceMenu::new);
    private final MenuSupplier<T> constructor;

    /** A menu type whose client side menus {@code constructor} makes. */
    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
