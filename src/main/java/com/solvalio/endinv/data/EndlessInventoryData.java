/*
 * Keeps every Workshop of the world in one saved-data object, with the settlement and reservation
 * ledgers, the audit history, the players' known names and each player's selected storage. Every
 * change goes through setDirty, which counts up the mutation version; encoding with CODEC takes a
 * new snapshot sequence, and checkpointBeforePlayerSave writes through StorageCheckpoint at once.
 * Lookups scan the registered list in its order.
 */
package com.solvalio.endinv.data;

import com.solvalio.endinv.AbstractModInitializer;
import com.solvalio.endinv.EndlessInventory;
import com.solvalio.endinv.ServerLevelEndInv;
import com.solvalio.endinv.workshop.ReservationLedger;
import com.solvalio.endinv.workshop.SettlementLedger;
import com.solvalio.endinv.workshop.WorkshopAudit;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

/**
 * Every Workshop of the world with the ledgers, the audit history and the names seen. The saved
 * form carries the checkpoint header {@link StorageCheckpoint} checks: the reservation epoch,
 * a snapshot sequence that grows with each save, and the mutation version it includes.
 */
public class EndlessInventoryData extends SavedData {
    /**
     * Fields read with optionalFieldOf fall back to an empty value when missing; workshops,
     * workshop_reservations and the two counters have no default, so a saved form lacking one of
     * them does not decode.
     */
    public static final Codec<EndlessInventoryData> CODEC = RecordCodecBuilder.create(i -> i.group(
            EndlessInventory.CODEC.listOf().fieldOf("workshops").forGetter(d -> List.copyOf(d.levelEndInvs)),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING).optionalFieldOf("known_names", Map.of()).forGetter(d -> d.knownNames),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.CODEC).optionalFieldOf("selected", Map.of()).forGetter(d -> d.selected),
            SettlementLedger.CODEC.optionalFieldOf("settlement", List.of()).forGetter(d -> d.settlement.snapshot()),
            ReservationLedger.RECOVERABLE_CODEC.fieldOf("workshop_reservations").forGetter(d -> d.reservations.snapshot()),
            WorkshopAudit.RECOVERABLE_CODEC.optionalFieldOf("workshop_audit", WorkshopAudit.Snapshot.EMPTY).forGetter(d -> d.audit.snapshot()),
            Codec.LONG.fieldOf("workshop_snapshot_sequence").forGetter(EndlessInventoryData::nextSnapshotSequence),
            Codec.LONG.fieldOf("workshop_mutation_version").forGetter(d -> d.mutationVersion)
    ).apply(i, EndlessInventoryData::new));

    public static final SavedDataType<EndlessInventoryData> DATA_TYPE = new SavedDataType<>(
            AbstractModInitializer.withModLocation("workshops"), EndlessInventoryData::new, CODEC);

    /** Every registered Workshop. */
    public final Collection<EndlessInventory> levelEndInvs = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    /** Each player's selected storage. */
    private final Map<UUID, UUID> selected = new ConcurrentHashMap<>();
    private final SettlementLedger settlement;
    private final ReservationLedger reservations;
    private final WorkshopAudit audit;
    /**
     * Counts encodes: each one stores the incremented value, so the first save of fresh data
     * writes 1.
     */
    private long snapshotSequence;
    private volatile long mutationVersion;

    public EndlessInventoryData() {
        this(List.of(), Map.of(), Map.of(), List.of(), new ReservationLedger().snapshot(), WorkshopAudit.Snapshot.EMPTY, 0L, 0L);
    }

    private EndlessInventoryData(List<EndlessInventory> workshops, Map<UUID, String> knownNames, Map<UUID, UUID> selected,
                                 List<SettlementLedger.PlayerJournal> settlement, ReservationLedger.Snapshot reservations,
                                 WorkshopAudit.Snapshot audit, long snapshotSequence, long mutationVersion) {
        // The decoded collections are copied into the concurrent ones, and the ledgers and the
        // audit are rebuilt from their snapshots.
        this.levelEndInvs.addAll(workshops);
        this.knownNames.putAll(knownNames);
        this.selected.putAll(selected);
        this.settlement = new SettlementLedger(settlement);
        this.reservations = new ReservationLedger(reservations);
        this.audit = new WorkshopAudit(audit);
        this.snapshotSequence = snapshotSequence;
        this.mutationVersion = mutationVersion;
    }

    /** The file this data is saved to. */
    public static Path dataFile(MinecraftServer server) {
        return server.getWorldPath().resolve("data").resolve(DATA_TYPE.id().getNamespace()).resolve(DATA_TYPE.id().getPath() + ".dat");
    }

    /**
     * Synchronized, so two encodes never read the same value; the pre-increment returns the new
     * number, e.g. 4 becomes 5 and 5 is saved.
     */
    private synchronized long nextSnapshotSequence() {
        return ++snapshotSequence;
    }

    /** Each change counts up the mutation version, so a checkpoint knows which changes it holds. */
    @Override
    public void setDirty() {
        // The count rises on every call, even when the data is already dirty, so two changes
        // between saves move it by two.
        mutationVersion++;
        super.setDirty();
    }

    /** Keeps the data dirty when changes came after the checkpoint that held {@code version}. */
    public void preserveChangesAfter(long version) {
        // Calls the super method so the version does not move; a checkpoint that held version 5
        // while the count is now 7 leaves the data dirty, one that held 7 does nothing.
        if (mutationVersion > version) super.setDirty();
    }

    /** Writes the data now, ahead of a player file; false when the write failed. */
    public static boolean checkpointBeforePlayerSave(MinecraftServer server) {
        EndlessInventoryData data = ServerLevelEndInv.levelEndInvData;
        // No data, or no unsaved change, counts as success with nothing written.
        if (data == null || !data.isDirty()) return true;
        try {
            CompoundTag root = new CompoundTag();
            // Encoding comes first, so an encode failure leaves the dirty flag set; getOrThrow
            // turns a codec error into an exception caught below.
            root.put("data", CODEC.encodeStart(NbtOps.INSTANCE, data).getOrThrow());
            // Cleared before the write, so a change made while it runs marks the data dirty again.
            data.setDirty(false);
            StorageCheckpoint.write(dataFile(server), root);
            return true;
        } catch (Exception e) {
            // Marks the data dirty again, counting up the version, so a later save tries again;
            // the caller gets false.
            data.setDirty();
            LogUtils.getLogger().error("Workshop checkpoint before player save failed", e);
            return false;
        }
    }

    @Nullable
    public EndlessInventory fromUUID(UUID uuid) {
        for (EndlessInventory inv : levelEndInvs) if (inv.getUuid().equals(uuid)) return inv;
        return null;
    }

    /** Makes and registers a new storage for the owner. */
    public EndlessInventory create(UUID owner) {
        // A random id for the storage; setDirty counts the new storage into the version.
        EndlessInventory inv = new EndlessInventory(UUID.randomUUID(), owner);
        levelEndInvs.add(inv);
        setDirty();
        return inv;
    }

    public List<EndlessInventory> ownedBy(UUID owner) {
        // Keeps registration order, so the first result is the owner's earliest registered
        // storage; a storage with a null owner never matches.
        return levelEndInvs.stream().filter(inv -> owner.equals(inv.getOwnerUUID())).toList();
    }

    /** The player's selected storage, else their own first one. */
    public Optional<EndlessInventory> current(UUID player) {
        UUID chosen = selected.get(player);
        // A selection whose storage is no longer registered is ignored here, not removed; the
        // player's first own storage is used instead, or empty when they own none.
        EndlessInventory inv = chosen == null ? null : fromUUID(chosen);
        return inv != null ? Optional.of(inv) : ownedBy(player).stream().findFirst();
    }

    public void select(UUID player, UUID inventory) {
        selected.put(player, inventory);
        setDirty();
    }

    @Nullable
    public String getKnownName(UUID player) { return knownNames.get(player); }

    /** Remembers a player's name so it can be shown and resolved while they are offline. */
    public void rememberName(UUID player, String name) {
        // put returns the previous name, so only a new player or a changed name marks the data; a
        // first entry compares against null.
        if (!name.equals(knownNames.put(player, name))) setDirty();
    }

    public Map<UUID, String> knownNames() { return Map.copyOf(knownNames); }

    public SettlementLedger settlement() { return settlement; }

    public ReservationLedger reservations() { return reservations; }

    public WorkshopAudit audit() { return audit; }
}
