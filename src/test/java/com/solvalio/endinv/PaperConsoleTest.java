/*
 * Runs the same out-of-process console as ConsoleMixinTest with the --paper flag, so each paper
 * call is one server session on the test's world, and a second call is a restart. The tests check
 * the chest-style Workshop view, drops from broken entities, and the crash-safe stamp kept under
 * BukkitValues in the player file. They also check payloads on the plugin channel and recipe-book
 * placement at a crafting table, with and without the withdraw right. In this mode the menu's
 * player inventory starts at slot 81.
 */
package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The console started as a Paper server (--paper): the plugin of plugin.yml, and vanilla clients. */
class PaperConsoleTest {
    @TempDir
    Path dir;

    private String paper(String input) throws Exception {
        return ConsoleMixinTest.console(dir, input, "--paper");
    }

    @Test
    @Timeout(150)
    void thePluginOpensTheChestViewAndKeepsTheStoreAcrossARestart() throws Exception {
        // Shift-clicks the given stone at slot 81 into storage, which then appears at slot 0.
        String stored = paper("/give stone 10\n/workshop\nslot 81 0 shift\nquit\n");
        assertTrue(stored.contains("opened \"Dimensional Workshop 2\" (6x9)") && stored.contains("slot 0: 10 Stone [Stored: 10]"), stored);
        String taken = paper("/workshop\nslot 0 0 shift\nquit\n");
        // After the restart the stone is still listed as stored, and shift-clicking storage slot 0
        // brings ten stone to slot 81.
        assertTrue(taken.contains("slot 0: 10 Stone [Stored: 10]") && taken.contains("slot 81: 10 Stone"), taken);
    }

    @Test
    @Timeout(150)
    void theListenerGivesTheDropsOfBrokenEntitiesToThePlayer() throws Exception {
        ConsoleMixinTest.assertDropsReachedThePlayer(paper(ConsoleMixinTest.BREAK_BOTH), 81);
    }

    @Test
    @Timeout(150)
    void crashSafeSavesStampThePlayerAndSettleOnceAcrossARestart() throws Exception {
        // The returned path is the serverconfig directory, so the JSON lands under
        // world/serverconfig.
        Path world = Files.createDirectories(dir.resolve("world").resolve("serverconfig"));
        Files.writeString(world.resolve("emma_endinv-server.json"), "{\"crash_safe_saves\": true}");
        paper("/give stone 10\n/workshop\nslot 81 0 shift\nquit\n");
        File[] players = dir.resolve("world").resolve("playerdata").toFile().listFiles((folder, name) -> name.endsWith(".dat"));
        assertEquals(1, players.length);
        CompoundTag player = NbtIo.readCompressed(players[0].toPath(), NbtAccounter.unlimitedHeap());
        // On Paper the stamp is kept inside BukkitValues under the emma_endinv: prefix, not at the
        // top level of the tag.
        assertTrue(player.getCompound("BukkitValues").orElseThrow().contains("emma_endinv:emma_endinv_settled_gen"), player.toString());
        String restarted = paper("/workshop\nquit\n");
        assertTrue(restarted.contains("slot 0: 10 Stone [Stored: 10]") && !restarted.contains("slot 81: 10 Stone"),
                "the deposit is neither lost nor handed back: " + restarted);
    }

    @Test
    @Timeout(150)
    void aPayloadOnItsPluginChannelRunsOnThePlayersSchedulerAndIsAnswered() throws Exception {
        String run = paper("send emma_endinv:storage_tag_request 00\ntick\nsend emma_endinv:storage_tag_request 07\ntick\nquit\n");
        // Order in the output stands for order in time: the reply must be printed after the tick
        // line, which in turn follows the send line.
        int sent = run.indexOf("> send emma_endinv:storage_tag_request 00"), tick = run.indexOf("> tick"),
                reply = run.indexOf("[Dev plugin message] emma_endinv:storage_tag (");
        assertTrue(sent < tick && tick < reply, "answered at the player's next tick: " + run);
        // The second request, sent with 07, must be reported as unreadable from Dev.
        assertTrue(run.contains("Unreadable emma_endinv:storage_tag_request from Dev"), "a bad mode is refused by the codec: " + run);
    }

    @Test
    @Timeout(150)
    void aRecipeBookClickAtACraftingTableFillsTheGridFromStorage() throws Exception {
        String run = paper("/workshop\n/setblock 3 64 3 crafting_table\nuse 3 64 3\nplace minecraft:oak_planks\n/give oak_log 10\n/workshop\n"
                + "slot 81 0 shift\nuse 3 64 3\nplace minecraft:oak_planks\ntick\nplace minecraft:oak_planks\ntick\nplace minecraft:oak_planks max\ntick\n/workshop\nquit\n");
        // The first place runs before any log exists, so the game's ghost-recipe packet must
        // appear before the /give line.
        assertTrue(run.indexOf("[Dev packet] ClientboundPlaceGhostRecipePacket") < run.indexOf("> /give"), "with no logs the game's placement runs: " + run);
        int one = run.indexOf("[Dev menu] slot 1: 1 Oak Log"), two = run.indexOf("[Dev menu] slot 1: 2 Oak Log"), all = run.indexOf("[Dev menu] slot 1: 10 Oak Log");
        // Each plain place adds one log to grid slot 1 (1, then 2), and max moves all ten. The
        // output must show them in that order.
        assertTrue(0 < one && one < two && two < all, run);
        assertTrue(run.contains("slot 0: 1 Oak Log [Stored: 0]") && run.contains("slot 81: 10 Oak Log"), run);
    }

    @Test
    @Timeout(150)
    void aRenamedLogTakenFromTheInventoryKeepsItsNameOnTheGrid() throws Exception {
        // The only log is a renamed one in the player's inventory. The grid must show that same
        // name, so the stack was not rebuilt as a plain log.
        String run = paper("/workshop\n/setblock 3 64 3 crafting_table\n/give oak_log[custom_name=\"Old\"] 1\nuse 3 64 3\nplace minecraft:oak_planks\ntick\nquit\n");
        assertTrue(run.contains("[Dev menu] slot 1: 1 Oak Log [Old]"), run);
    }

    @Test
    @Timeout(150)
    void aMemberWithoutTheWithdrawRightGetsNoItemsFromStorageAtACraftingTable() throws Exception {
        paper("/give oak_log 10\n/workshop\nslot 81 0 shift\nas Alex tick\n/workshop permissions member Alex view,deposit\nquit\n");
        CompoundTag saved = NbtIo.readCompressed(dir.resolve("world/data/emma_endinv/workshops.dat"), NbtAccounter.unlimitedHeap());
        // The saved UUID appears as four ints. Each is written as eight hex digits in two's
        // complement (for example -1 becomes ffffffff) to rebuild the id that the manage payload
        // needs.
        Matcher uuid = Pattern.compile("workshops:\\[\\{uuid:\\[I;([-0-9,]+)]").matcher(saved.toString());
        assertTrue(uuid.find(), saved.toString());
        StringBuilder id = new StringBuilder();
        Arrays.stream(uuid.group(1).split(",")).forEach(i -> id.append("%08x".formatted(Integer.parseInt(i))));
        // Alex selects Dev's workshop by that id and then asks for a max placement at a new table.
        String run = paper("as Alex send emma_endinv:manage_end_inv 02 01 " + id + "\ntick\n/setblock 3 64 3 crafting_table\nas Alex use 3 64 3\n"
                + "as Alex place minecraft:oak_planks max\ntick\nas Alex /workshop\nquit\n");
        // Alex only gets the game's ghost-recipe packet, the ten logs stay stored, and grid slot 1
        // stays empty.
        assertTrue(run.contains("[Alex packet] ClientboundPlaceGhostRecipePacket") && run.contains("[Alex menu] slot 0: 10 Oak Log [Stored: 10]"), run);
        assertFalse(run.contains("[Alex menu] slot 1:"), run);
    }
}
