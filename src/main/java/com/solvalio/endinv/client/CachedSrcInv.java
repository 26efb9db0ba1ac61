package com.solvalio.endinv.client;

import com.solvalio.endinv.ModInfo;
import com.solvalio.endinv.SourceInventory;
import com.solvalio.endinv.network.payloads.toClient.SourceDeltaPayload;
import com.solvalio.endinv.util.ItemStackLike;
import com.solvalio.endinv.workshop.WorkshopPermissions;

import java.util.UUID;

/**
 * The client's copy of the storage its Workshop shows, with the player's rights in it, kept in step
 * by what the server sends of each change. {@link ModInfo#DEFAULT_UUID} while it holds none.
 */
public final class CachedSrcInv extends SourceInventory implements WorkshopPermissions.ClientRights {
    public static final CachedSrcInv INSTANCE = new CachedSrcInv();
    private UUID uuid = ModInfo.DEFAULT_UUID;
    private int rights;

    private CachedSrcInv() {
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public int permissionsMask() {
        return rights;
    }

    /** A change the server sent: a reset, or another storage, replaces what the copy held. */
    public void apply(SourceDeltaPayload delta) {
        if (delta.reset() || !delta.source().equals(uuid)) items.clear();
        uuid = delta.source();
        rights = delta.rights();
        revision = delta.revision();
        for (ItemStackLike kind : delta.counts()) restore(kind.toKey(), kind.count());
    }
}
