// Stand-in for Fabric API's Screens: the widgets of a screen, to which a mod may add its own.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() { }

    public static List<AbstractWidget> getButtons(Screen screen) { return screen.getButtons(); }
}
