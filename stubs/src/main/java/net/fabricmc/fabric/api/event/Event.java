// Stand-in for Fabric API's Event: listeners in registration order behind one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> combine;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> combine) {
        this.type = type;
        this.combine = combine;
        rebuild();
    }

    /**
     * Unlike Fabric API's Event, this stub has no phases, so listeners run in plain registration
     * order.
     */
    public synchronized void register(T listener) {
        listeners.add(listener);
        rebuild();
    }

    public T invoker() { return invoker; }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        invoker = combine.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
