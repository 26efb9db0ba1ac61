// Stand-in for Minecraft's RegistryAccess: the world's registries, as far as codecs need them (the
// registries themselves are the static BuiltInRegistries here).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public class RegistryAccess {
    /** Ops of the given format that carry this registry access. */
    public <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
        return RegistryOps.create(ops, this);
    }
}
