package com.solvalio.endinv.storage;

import com.solvalio.endinv.util.ItemStackLike;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A tracked container as it was last seen: where it stands, whose it is, who may see it and a
 * snapshot of its contents, direct and inside containers within it (shulker boxes). The snapshot
 * is a report only: its items count as not available wherever it is shown.
 *
 * @param updated when the snapshot was taken, in wall-clock milliseconds; 0 or less when unknown
 */
public record TrackedContainer(ResourceKey<Level> dimension, BlockPos pos, UUID owner, String ownerName,
                               String displayName, Visibility visibility, List<ItemStackLike> items,
                               List<ItemStackLike> nested, long updated) {
    public TrackedContainer {
        // Snapshots are shared between readers, so their lists must not change under them.
        items = List.copyOf(items);
        nested = List.copyOf(nested);
    }

    /** Who besides the owner may see the container. */
    public enum Visibility { OWNER, TEAM, PUBLIC }

    /** The container's identity in the index: its dimension and position. */
    public StorageIndex.Key key() {
        return new StorageIndex.Key(dimension, pos);
    }
}
