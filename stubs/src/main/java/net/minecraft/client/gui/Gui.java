// Stand-in for Minecraft's Gui: holds the client's open screen.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    /** Shows the screen (null for none): the old one is removed, the new one laid out in the window. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
            ScreenEvents.remove(screen).invoker().onRemove(screen);
        }
        screen = next;
        if (next != null) next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
