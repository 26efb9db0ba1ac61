// Stand-in for Minecraft's SavedDataStorage: loads saved data from <data folder>/<namespace>/<path>.dat
// (gzip NBT, the data under "data" beside "DataVersion") or makes it fresh, and writes the dirty ones.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;

public class SavedDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A fixed number written beside each data; Minecraft writes the running game's data version.
     */
    public static final int DATA_VERSION = 4671;
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The loaded data; read from its file at first use, or made fresh (and dirty) when there is none. */
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(type);
        if (data == null) {
            data = read(type).orElseGet(() -> {
                T fresh = type.constructor().get();
                fresh.setDirty();
                return fresh;
            });
            cache.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> Optional<T> read(SavedDataType<T> type) {
        Path file = getDataFile(type.id());
        if (!Files.exists(file)) return Optional.empty();
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The stored version is not read and the data is not upgraded, unlike Minecraft, which
            // runs it through the data fixer first.
            return type.codec().parse(NbtOps.INSTANCE, root.getCompoundOrEmpty("data"))
                    .resultOrPartial(e -> LOGGER.error("Failed to load saved data {}: {}", type.id(), e));
        } catch (IOException e) {
            LOGGER.error("Could not read saved data {}", file, e);
            return Optional.empty();
        }
    }

    /** Writes every dirty data; each is marked clean before its file is written. */
    public synchronized void saveAndJoin() {
        Map<SavedDataType<?>, CompoundTag> tags = new LinkedHashMap<>();
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            encode(type, data).ifPresent(tag -> {
                data.setDirty(false);
                tags.put(type, tag);
            });
        });
        // Files are written one by one on the calling thread; Minecraft hands them to its IO
        // workers and waits for all.
        tags.forEach(this::tryWrite);
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> Optional<CompoundTag> encode(SavedDataType<T> type, SavedData data) {
        DataResult<Tag> encoded = type.codec().encodeStart(NbtOps.INSTANCE, (T) data);
        if (encoded.isError()) {
            LOGGER.error("Could not encode saved data {}: {}", type.id(), encoded.error().orElseThrow().message());
            return Optional.empty();
        }
        CompoundTag root = new CompoundTag();
        root.put("data", encoded.getOrThrow());
        root.putInt("DataVersion", DATA_VERSION);
        return Optional.of(root);
    }

    private void tryWrite(SavedDataType<?> type, CompoundTag tag) {
        Path file = getDataFile(type.id());
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            LOGGER.error("Could not save data to {}", file, e);
        }
    }

    private Path getDataFile(Identifier id) {
        return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
    }
}
