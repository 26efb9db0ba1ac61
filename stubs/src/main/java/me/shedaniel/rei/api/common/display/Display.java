// Stand-in for REI's Display: a recipe as REI shows it, in its category, with the recipe's id.
package me.shedaniel.rei.api.common.display;

import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;

import net.minecraft.resources.Identifier;

public interface Display {
    CategoryIdentifier<?> getCategoryIdentifier();
    Optional<Identifier> getDisplayLocation();
}
