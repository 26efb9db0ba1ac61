// Stand-in for Minecraft's PlayerDataStorage: each player's saved data as <uuid>.dat (gzip NBT) in
// the world's playerdata folder, written through a temp file and moved into place.
package net.minecraft.world.level.storage;

import com.mojang.datafixers.DataFixer;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public class PlayerDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path playerDir;

    public PlayerDataStorage(Path playerDir, DataFixer fixerUpper) {
        this.playerDir = playerDir;
    }

    public File getPlayerDir() { return playerDir.toFile(); }

    /** Writes the player's data; a failed write is logged and leaves the previous file. */
    public void save(Player player) {
        CompoundTag tag = new CompoundTag();
        player.addAdditionalSaveData(new ValueOutput(tag));
        try {
            Files.createDirectories(playerDir);
            Path temp = Files.createTempFile(playerDir, player.getStringUUID() + "-", ".dat");
            try {
                NbtIo.writeCompressed(tag, temp);
                Files.move(temp, playerDir.resolve(player.getStringUUID() + ".dat"),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                Files.deleteIfExists(temp);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getPlainTextName(), e);
        }
    }

    /** Reads the player's file into the player if there is one; an unreadable one is logged and skipped. */
    public void load(Player player) {
        Path file = playerDir.resolve(player.getStringUUID() + ".dat");
        if (!Files.exists(file)) return;
        try {
            player.readAdditionalSaveData(new ValueInput(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap())));
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", player.getPlainTextName(), e);
        }
    }
}
