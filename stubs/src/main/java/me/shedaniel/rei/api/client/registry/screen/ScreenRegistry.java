// Stand-in for REI's ScreenRegistry: where a plugin tells REI which stack a screen has under the mouse.
package me.shedaniel.rei.api.client.registry.screen;

import dev.architectury.event.CompoundEventResult;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.client.gui.screens.Screen;

public interface ScreenRegistry {
    void registerFocusedStack(FocusedStackProvider provider);

    @FunctionalInterface
    interface FocusedStackProvider {
        CompoundEventResult<EntryStack<?>> provide(Screen screen, Point mouse);
    }
}
