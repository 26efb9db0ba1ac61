/*
 * Writes a Workshop NBT checkpoint atomically to disk, serialized per normalized absolute path by
 * a shared lock object and an owner epoch. register records which epoch may write a path. write
 * parses the incoming header and rejects an epoch that differs from the owner. It skips the write
 * if the stored file has the same epoch and an equal or newer sequence. Otherwise it stages a temp
 * file, forces it to disk and renames it over the target, reporting each stage to the Probe.
 */
package com.solvalio.endinv.data;

import com.solvalio.endinv.ServerLevelEndInv;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;

public final class StorageCheckpoint {
    public enum Stage {CREATED, STAGED, FLUSHED, PUBLISHED}

    @FunctionalInterface
    public interface Probe {
        void at(Stage stage, Path path) throws IOException;
    }

    /**
     * One monitor per path, shared by register and write so they never interleave on one file;
     * entries are never removed.
     */
    private static final Map<Path, Object> LOCKS = new ConcurrentHashMap<>();
    /**
     * Latest registered epoch per path; a path with no entry accepts any epoch.
     */
    private static final Map<Path, UUID> OWNERS = new ConcurrentHashMap<>();

    private StorageCheckpoint() {
    }

    public static void register(Path path, UUID epoch) {
        // Normalizing lets relative and absolute spellings of one file share the same lock and
        // owner entry.
        Path absolute = path.toAbsolutePath().normalize();
        synchronized (LOCKS.computeIfAbsent(absolute, ignored -> new Object())) {
            OWNERS.put(absolute, epoch);
        }
    }

    private record Header(UUID epoch, long sequence, long mutationVersion) {
    }

    /**
     * Any runtime failure, such as a missing compound, a bad UUID or a non-positive sequence,
     * surfaces as an IOException; the mutation version defaults to 0.
     */
    private static Header header(CompoundTag root) throws IOException {
        try {
            CompoundTag data = root.getCompound("data").orElseThrow();
            CompoundTag ledger = data.getCompound("workshop_reservations").orElseThrow();
            long sequence = data.getLong("workshop_snapshot_sequence").orElse(0L);
            if (sequence <= 0L) throw new IllegalArgumentException("Missing checkpoint serial");
            return new Header(
                    UUIDUtil.CODEC.parse(NbtOps.INSTANCE, ledger.get("epoch")).getOrThrow(),
                    sequence,
                    data.getLong("workshop_mutation_version").orElse(0L));
        } catch (RuntimeException ex) {
            throw new IOException("Invalid Workshop checkpoint identity", ex);
        }
    }

    public static boolean write(Path path, CompoundTag tag) throws IOException {
        return write(path, tag, (stage, ignored) -> {
        });
    }

    public static boolean write(Path path, CompoundTag tag, Probe probe) throws IOException {
        Path target = path.toAbsolutePath().normalize();
        // Parsed before locking, so a malformed tag fails without touching the file.
        Header incoming = header(tag);
        synchronized (LOCKS.computeIfAbsent(target, ignored -> new Object())) {
            UUID owner = OWNERS.get(target);
            if (owner != null && !owner.equals(incoming.epoch()))
                throw new IOException("Obsolete world checkpoint rejected");
            if (Files.exists(target)) {
                CompoundTag previous = NbtIo.readCompressed(target,
                        NbtAccounter.unlimitedHeap());
                // Skip the write when the stored checkpoint of the same epoch is at least as recent
                if (previous.getCompound("data").orElseThrow().contains("workshop_snapshot_sequence")) {
                    Header current = header(previous);
                    // With a stored sequence of 7, an incoming 7 or 5 of the same epoch is skipped
                    // and an incoming 8 is written; a different epoch always overwrites.
                    if (current.epoch().equals(incoming.epoch()) && current.sequence() >= incoming.sequence()) {
                        preserveDirty(incoming);
                        return false;
                    }
                }
            }
            Files.createDirectories(target.getParent());
            // The temp file sits in the target's directory so the rename stays on one filesystem
            // and can be atomic.
            Path pending = Files.createTempFile(target.getParent(), target.getFileName() + ".", ".pending");
            try {
                probe.at(Stage.CREATED, pending);
                NbtIo.writeCompressed(tag, pending);
                probe.at(Stage.STAGED, pending);
                try (FileChannel channel = FileChannel.open(pending, StandardOpenOption.WRITE)) {
                    // Flushes content and metadata before the rename makes the file visible.
                    channel.force(true);
                }
                probe.at(Stage.FLUSHED, pending);
                Files.move(pending, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
                probe.at(Stage.PUBLISHED, target);
                return true;
            } finally {
                // After a successful move this finds nothing; on failure it removes the partial
                // temp file.
                Files.deleteIfExists(pending);
                // Runs even when a stage throws.
                preserveDirty(incoming);
            }
        }
    }

    private static void preserveDirty(Header incoming) {
        var data = ServerLevelEndInv.levelEndInvData;
        // Only the loaded level data of the same epoch keeps its changes made after the written
        // mutation version.
        if (data == null || !data.reservations().epoch().equals(incoming.epoch())) return;
        data.preserveChangesAfter(incoming.mutationVersion());
    }
}
