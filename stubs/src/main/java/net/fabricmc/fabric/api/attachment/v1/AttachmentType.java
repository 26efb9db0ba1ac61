// Stand-in for Fabric API's AttachmentType: the key of a value attached to an entity, with the
// codec that saves it (null: not saved) and the initializer that makes it (null: none).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, Codec<A> persistenceCodec, Supplier<A> initializer) {
    public boolean isPersistent() { return persistenceCodec != null; }
}
