// Stand-in for Minecraft's MenuType: the kind of menu, which tells a client what screen to draw.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    /** A chest screen of six rows of nine. */
    public static final MenuType<AbstractContainerMenu> GENERIC_9x6 = new MenuType<>();

    private MenuType() { }
}
