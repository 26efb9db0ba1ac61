// Stand-in for Bukkit's PluginManager: the enabled plugins and their event listeners. An event goes
// to the listeners' @EventHandler methods for its class, by priority; one that ignores cancelled
// events does not see a cancelled one.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler options) { }

    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Public methods only, unlike Bukkit, which also registers non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler options = method.getAnnotation(EventHandler.class);
            if (options != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                handlers.add(new Handler(listener, method, options));
        }
        handlers.sort(Comparator.comparing(h -> h.options().priority()));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.options().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // A failing handler ends the dispatch and throws to the caller, unlike Bukkit,
                // which logs the error and runs the remaining handlers.
                throw new IllegalStateException("Event handler failed", e.getCause());
            }
        }
        return event;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : List.copyOf(plugins)) plugin.onDisable();
        plugins.clear();
        handlers.clear();
    }

    public boolean isPluginEnabled(String name) { return plugins.stream().anyMatch(p -> p.getName().equals(name)); }
}
