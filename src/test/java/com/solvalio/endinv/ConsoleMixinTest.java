package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.launch.ConsoleLauncher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The console run as a player runs it: woven by Mixin, so the mod's save hooks take part. */
class ConsoleMixinTest {
    @TempDir
    Path dir;

    /** Runs the woven console in its own process with the given input; returns what it printed. */
    private String console(String input) throws Exception {
        Path in = Files.writeString(dir.resolve("in.txt"), input);
        Path out = dir.resolve("out.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ConsoleLauncher.class.getName(), dir.resolve("world").toString())
                .redirectInput(in.toFile()).redirectOutput(out.toFile()).redirectErrorStream(true).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        String printed = Files.readString(out);
        assertEquals(0, process.waitFor(), printed);
        return printed;
    }

    /** The world folder, with crash-safe saves on. */
    private Path crashSafeWorld() throws Exception {
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/emma_endinv-server.json"), "{\"crash_safe_saves\": true}");
        return world;
    }

    @Test
    @Timeout(150)
    void theWovenSaveHookKeepsADepositAcrossARestart() throws Exception {
        Path world = crashSafeWorld();
        console("/give stone 10\n/workshop\nslot 72\nslot 0\nquit\n");

        String restarted = console("/workshop\nquit\n");
        assertTrue(restarted.contains("slot 0: 10 Stone [Stored: 10]"), restarted);
        assertFalse(restarted.contains("slot 72: 10 Stone"), restarted);
        File[] players = world.resolve("playerdata").toFile().listFiles((folder, name) -> name.endsWith(".dat"));
        assertEquals(1, players.length);
        CompoundTag player = NbtIo.readCompressed(players[0].toPath(), NbtAccounter.unlimitedHeap());
        assertTrue(player.contains("emma_endinv_settled_gen"), player.toString());
    }

    @Test
    @Timeout(150)
    void theDropsOfEntitiesAPlayerBreaksGoStraightToThePlayer() throws Exception {
        String run = console("/summon armor_stand 2 64 2 diamond\n/summon item_frame 3 64 3 emerald\nattack armor_stand\n"
                + "attack item_frame\nattack item_frame\n/workshop\nquit\n");
        assertFalse(run.contains("[world]"), "nothing is left lying in the world: " + run);
        for (String drop : List.of("slot 72: 1 Armor Stand", "slot 73: 1 Diamond", "slot 74: 1 Emerald", "slot 75: 1 Item Frame"))
            assertTrue(run.contains(drop), run);
    }

    @Test
    @Timeout(150)
    void aRecipeBookPlacementFromStorageIsSettledAcrossARestart() throws Exception {
        crashSafeWorld();
        String placed = console("/give crafting_table\n/give oak_log 5\n/workshop\nslot 72 0 shift\nslot 73 0 shift\n"
                + "place minecraft:oak_planks max\ntick\nquit\n");
        assertTrue(placed.contains("slot 81: 5 Oak Log"), placed);
        String restarted = console("/workshop\nquit\n");
        assertTrue(restarted.contains("slot 1: 1 Oak Log [Stored: 0]") && restarted.contains("slot 72: 5 Oak Log"),
                "the grid came back to the player once, and storage did not get the logs back: " + restarted);
    }
}
