// Stand-in for Fabric API's EventFactory: makes array-backed events.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() { }

    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invoker) {
        return new Event<>(type, invoker);
    }
}
