// Stand-in for REI's ExclusionZones: the areas of screens of a class that REI's overlay keeps clear of.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.Collection;

import me.shedaniel.math.Rectangle;

public interface ExclusionZones {
    <T> void register(Class<? extends T> screenClass, Provider<T> provider);

    @FunctionalInterface
    interface Provider<T> {
        Collection<Rectangle> provide(T screen);
    }
}
