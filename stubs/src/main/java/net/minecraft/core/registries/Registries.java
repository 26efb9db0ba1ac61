// Stand-in for Minecraft's Registries: the keys of the registries the mod names.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;

public final class Registries {
    public static final Identifier ITEM = Identifier.withDefaultNamespace("item");
    public static final Identifier RECIPE = Identifier.withDefaultNamespace("recipe");
    public static final Identifier DIMENSION = Identifier.withDefaultNamespace("dimension");

    private Registries() { }
}
