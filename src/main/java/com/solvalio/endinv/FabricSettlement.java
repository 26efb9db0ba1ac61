package com.solvalio.endinv;

import com.solvalio.endinv.workshop.PlayerSettlement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Fabric's player-save settlement, the counterpart of the Folia branch's
 * {@code FoliaSettlement.Settling}: the markers of {@link PlayerSettlement} around each write of a
 * player file. {@code mixin.PlayerDataStorageSettlementMixin} calls it at the head and the return
 * of {@link PlayerDataStorage#save}; the logic lives here so it can run without a woven mixin. The
 * stamp itself goes into the file through {@code ServerPlayerSettlementMixin}.
 */
public final class FabricSettlement {
    private FabricSettlement() {}

    /** A player file being written, and its identity before the write (null when there was none). */
    public record Save(ServerPlayer player, Path file, @Nullable Object before) {}

    /**
     * Before the write: seals the player's generation and notes the file's identity. Null, and
     * nothing done, when settlement is off or the player is not a server player; the save is then
     * a plain one.
     */
    @Nullable
    public static Save beforeSave(PlayerDataStorage storage, Player player) {
        if (!PlayerSettlement.enabled() || !(player instanceof ServerPlayer sp)) return null;
        // Intent first, so the file the save writes carries the sealed stamp.
        PlayerSettlement.beforePlayerSave(sp);
        Path file = storage.getPlayerDir().toPath().resolve(sp.getStringUUID() + ".dat");
        return new Save(sp, file, identity(file));
    }

    /**
     * After the write: a file whose identity changed has landed, and the ledger is settled up to
     * its stamp; an unchanged or missing file means the write did not land, and the stamp is
     * dropped. Does nothing for a plain save ({@code save} null).
     */
    public static void afterSave(@Nullable Save save) {
        if (save == null) return;
        // Judged as FoliaSettlement does: file key, mtime in milliseconds and size. A first save,
        // with no file before, counts as landed once the file appears.
        Object after = identity(save.file());
        if (after != null && !Objects.equals(save.before(), after)) {
            PlayerSettlement.afterPlayerSaved(save.player());
            PlayerSettlement.testHalt("after_player_file");
        } else {
            PlayerSettlement.playerSaveAbandoned(save.player());
        }
    }

    /** A file's identity: file key, mtime and size, or null when its attributes cannot be read. */
    @Nullable
    private static Object identity(Path file) {
        try {
            BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
            return List.of(String.valueOf(attrs.fileKey()), attrs.lastModifiedTime().toMillis(), attrs.size());
        } catch (IOException e) {
            return null;
        }
    }
}
