// Stand-in for Minecraft's ResourceKey: the id of an entry in a registry, such as a dimension.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(Identifier registry, Identifier identifier) { return new ResourceKey<>(registry, identifier); }

    /** A key of the registry, written as its id. */
    public static <T> Codec<ResourceKey<T>> codec(Identifier registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
    }
}
