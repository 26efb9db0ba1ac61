// Stand-in for Fabric API's ScreenEvents: after a screen is laid out (at its first showing and each
// new layout), and when a screen is taken away.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, width, height);
    });
    private static final Map<Screen, Event<Remove>> REMOVE = new WeakHashMap<>();

    private ScreenEvents() { }

    /** The event of this one screen's removal. */
    public static synchronized Event<Remove> remove(Screen screen) {
        return REMOVE.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(Remove.class, listeners -> removed -> {
            for (Remove listener : listeners) listener.onRemove(removed);
        }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}
