package com.solvalio.endinv.storage;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Tracked containers as players may see them. Tracking itself (tagging a container, re-reading
 * its snapshot) comes with the container-tracking issue; this is the read side the Workshop's
 * material sources use.
 */
public final class StorageTracker {
    private StorageTracker() {}

    /** The tracked containers {@code player} may see, as one copy of the index's snapshots. */
    public static List<TrackedContainer> visibleIndex(ServerPlayer player) {
        UUID viewer = player.getUUID();
        return StorageIndex.snapshots().stream().filter(container -> visibleTo(container, viewer)).toList();
    }

    private static boolean visibleTo(TrackedContainer container, UUID viewer) {
        return switch (container.visibility()) {
            case PUBLIC -> true;
            // Who counts as the owner's team is settled with container tracking. Until then a team
            // container shows only to its owner, so it never shows to more players than intended.
            case OWNER, TEAM -> container.owner().equals(viewer);
        };
    }
}
