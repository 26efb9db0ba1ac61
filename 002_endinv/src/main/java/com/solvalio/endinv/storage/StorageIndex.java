package com.solvalio.endinv.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The server's in-memory index of tracked container snapshots, one per container position.
 * {@link StorageTracker#visibleIndex} filters it for a player. Recording containers into it, and
 * loading and saving it with the world, come with the container-tracking issue; until then it
 * holds nothing and every reader sees no tracked containers.
 */
public final class StorageIndex {
    /** A tracked container's identity: the dimension and position it stands at. */
    public record Key(ResourceKey<Level> dimension, BlockPos pos) {}

    // Concurrent, because on Folia players are served on their own region threads.
    private static final Map<Key, TrackedContainer> SNAPSHOTS = new ConcurrentHashMap<>();

    private StorageIndex() {}

    /** A copy of every snapshot, so the caller may filter and keep it while the index changes. */
    static List<TrackedContainer> snapshots() {
        return List.copyOf(SNAPSHOTS.values());
    }
}
