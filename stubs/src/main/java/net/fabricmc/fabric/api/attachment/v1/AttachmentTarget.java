// Stand-in for Fabric API's AttachmentTarget: an object (here an entity) that holds attached values by type.
package net.fabricmc.fabric.api.attachment.v1;

public interface AttachmentTarget {
    /** The attached value, or null. */
    <A> A getAttached(AttachmentType<A> type);

    /** The attached value, first made by the type's initializer if none is attached. */
    <A> A getAttachedOrCreate(AttachmentType<A> type);

    /** Attaches the value (null removes it); gives the previous one, or null. */
    <A> A setAttached(AttachmentType<A> type, A value);
}
