// Stand-in for REI's CategoryIdentifier: names a category of displays.
package me.shedaniel.rei.api.common.category;

import net.minecraft.resources.Identifier;

public record CategoryIdentifier<T>(Identifier getIdentifier) {
    public static <T> CategoryIdentifier<T> of(String id) { return new CategoryIdentifier<>(Identifier.parse(id)); }
}
