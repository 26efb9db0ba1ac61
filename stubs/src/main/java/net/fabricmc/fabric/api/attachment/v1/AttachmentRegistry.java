// Stand-in for Fabric API's AttachmentRegistry: builds attachment types and keeps them by id, so
// saved attachments can be read back by their id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() { }

    public static <A> Builder<A> builder() { return new Builder<>(); }

    /** The registered type, or null. */
    public static AttachmentType<?> get(Identifier id) { return TYPES.get(id); }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;

        private Builder() { }

        /** Saves the attachment with the entity through this codec. */
        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        /** Makes the value getAttachedOrCreate gives when none is attached. */
        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        /** Registers the type; an id can be registered once. */
        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new AttachmentType<>(id, codec, initializer);
            if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Duplicate attachment type " + id);
            return type;
        }
    }
}
