package com.solvalio.endinv.folia;

import com.solvalio.endinv.workshop.PlayerSettlement;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.PlayerDataStorage;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

import sun.misc.Unsafe;

/**
 * Folia-branch player-save settlement. The intent/commit markers are driven from {@link PlayerDataStorage#save}
 * itself: a {@link Settling} subclass is allocated via {@link Unsafe}, the original storage's fields are copied into
 * it, and the holders ({@code PlayerList.playerIo} and any matching field on the server) are pointed at the copy.
 */
public final class FoliaSettlement {

    /**
     * Null until install runs. onJoin then skips seeding but still reconciles.
     */
    private static NamespacedKey key;
    private static Logger log;

    private FoliaSettlement() {}

    public static void install(Plugin plugin, MinecraftServer server) {
        key = new NamespacedKey(plugin, "emma_endinv_settled_gen");
        log = plugin.getLogger();

        try {
            PlayerList list = server.getPlayerList();
            PlayerDataStorage original = list.playerIo;
            // A repeated install finds the replacement already in place and changes nothing.
            if (original instanceof Settling) return;

            // Settling is allocated without running its constructor; the original's instance state is copied in.
            Unsafe unsafe = unsafe();
            Settling replacement = (Settling) unsafe.allocateInstance(Settling.class);
            // Settling declares no instance fields, so copying those of PlayerDataStorage and its
            // supertypes gives the full state.
            for (Class<?> cls = PlayerDataStorage.class; cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    long offset = unsafe.objectFieldOffset(field);
                    unsafe.putObject(replacement, offset, unsafe.getObject(original, offset));
                }
            }

            // Holders other than the player list and the server keep the original and save without
            // markers.
            int swapped = swap(unsafe, list, original, replacement)
                    + swap(unsafe, server, original, replacement);
            log.info("EndInv crash-safe saves: player data storage hooked (" + swapped + " references)");
        } catch (ReflectiveOperationException | RuntimeException e) {
            log.severe("EndInv crash-safe saves could not hook player saves; the option stays off: " + e);
            // Any failure turns settlement off, so saves never half-run the marker protocol.
            PlayerSettlement.disable();
        }
    }

    /** Points every instance field of type {@link PlayerDataStorage} holding {@code from} at {@code to}; returns the count. */
    private static int swap(Unsafe unsafe, Object owner, Object from, Object to) {
        int count = 0;
        for (Class<?> cls = owner.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                // Only fields declared exactly as PlayerDataStorage are considered. Subtype- or
                // supertype-typed fields are left alone.
                if (field.getType() != PlayerDataStorage.class) continue;
                long offset = unsafe.objectFieldOffset(field);
                // Matched by identity, not equals.
                if (unsafe.getObject(owner, offset) == from) {
                    unsafe.putObject(owner, offset, to);
                    count++;
                }
            }
        }
        return count;
    }

    private static Unsafe unsafe() throws ReflectiveOperationException {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (Unsafe) field.get(null);
    }

    /** Join-time seeding: the stamp persisted in the player's PDC (0 when absent). */
    public static void onJoin(ServerPlayer player) {
        if (key != null) {
            Long gen = player.getBukkitEntity().getPersistentDataContainer().get(key, PersistentDataType.LONG);
            // A player with no stored stamp starts at generation 0.
            PlayerSettlement.fileLoaded(player.getUUID(), gen == null ? 0L : gen);
        }
        PlayerSettlement.reconcile(player);
    }

    /**
     * Never constructed at runtime — only {@link #install} allocates it, via Unsafe, and copies the original storage's
     * state in field by field.
     */
    static final class Settling extends PlayerDataStorage {
        /**
         * Normal construction always fails. Unsafe allocation skips this constructor.
         */
        private Settling() {
            super(null, null);
            throw new AssertionError("allocated with Unsafe");
        }

        @Override
        public void save(Player player) {
            // Disabled settlement or a non-server player gets the plain save with no markers.
            if (!PlayerSettlement.enabled() || !(player instanceof ServerPlayer sp)) {
                super.save(player);
                return;
            }

            // Order matters: intent first, then the stamp, so the file written by super.save
            // carries it.
            PlayerSettlement.beforePlayerSave(sp);
            // The stamp is written into the player's PDC right before the file is saved.
            sp.getBukkitEntity().getPersistentDataContainer()
                    .set(key, PersistentDataType.LONG, PlayerSettlement.stampFor(sp.getUUID()));

            Path file = getPlayerDir().toPath().resolve(sp.getStringUUID() + ".dat");
            // Landing is judged by file key, mtime in milliseconds and size. A rewrite with the
            // same size within the same millisecond and file key reads as unchanged.
            Object before = identity(file);
            super.save(player);
            Object after = identity(file);
            // A missing or unreadable file after the save counts as abandoned. A first save, with
            // no file before, counts as landed once it appears.
            if (after != null && !Objects.equals(before, after)) {
                PlayerSettlement.afterPlayerSaved(sp);
                PlayerSettlement.testHalt("after_player_file");
            } else {
                // The file did not change, so the write is treated as not having landed.
                PlayerSettlement.playerSaveAbandoned(sp);
            }
        }

        /** A file's identity: file key, mtime and size, or null when its attributes cannot be read. */
        private static Object identity(Path file) {
            try {
                BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
                return List.of(String.valueOf(attrs.fileKey()), attrs.lastModifiedTime().toMillis(), attrs.size());
            } catch (IOException e) {
                return null;
            }
        }
    }
}
