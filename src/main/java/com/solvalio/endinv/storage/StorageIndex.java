package com.solvalio.endinv.storage;

import com.solvalio.endinv.AbstractModInitializer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The server's index of tracked container snapshots, one per container position, saved with the
 * world as {@code data/emma_endinv/storage_index.dat}: loaded once the server has started and let go
 * when it stops, before the world's last save writes it. {@link StorageTracker#visibleIndex}
 * filters it for a player.
 */
public final class StorageIndex {
    /** A tracked container's identity: the dimension and position it stands at. */
    public record Key(ResourceKey<Level> dimension, BlockPos pos) {}

    /** The saved index. */
    static final class Data extends SavedData {
        static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
                TrackedContainer.CODEC.listOf().fieldOf("containers").forGetter(data -> List.copyOf(data.snapshots.values()))
        ).apply(i, Data::new));
        static final SavedDataType<Data> TYPE = new SavedDataType<>(AbstractModInitializer.withModLocation("storage_index"), Data::new, CODEC);
        // Concurrent, because on Folia players are served on their own region threads.
        private final Map<Key, TrackedContainer> snapshots = new ConcurrentHashMap<>();

        Data() {
        }

        Data(List<TrackedContainer> saved) {
            saved.forEach(container -> snapshots.put(container.key(), container));
        }
    }

    private static volatile Data data;

    private StorageIndex() {}

    public static void load(MinecraftServer server) {
        data = server.overworld().getDataStorage().computeIfAbsent(Data.TYPE);
    }

    public static void unload(MinecraftServer server) {
        data = null;
    }

    /** A copy of every snapshot, so the caller may filter and keep it while the index changes. */
    static List<TrackedContainer> snapshots() {
        Data index = data;
        return index == null ? List.of() : List.copyOf(index.snapshots.values());
    }

    static TrackedContainer get(Key key) {
        Data index = data;
        return index == null ? null : index.snapshots.get(key);
    }

    /** Records the snapshot in place of the container's last one. */
    static void put(TrackedContainer container) {
        Data index = data;
        if (index == null) return;
        index.snapshots.put(container.key(), container);
        index.setDirty();
    }
}
