/*
 * End-to-end tests that start ConsoleHost as a separate Java process, feed it a scripted input
 * file and check the text it printed. Each console call is one server session on the world folder
 * inside the per-test temporary directory. Two calls in one test therefore act as a restart, which
 * is how the save tests check what persists. Some tests first write a serverconfig JSON or an
 * options.txt to change settings, and two read the player's .dat file with NbtIo. The static
 * runner, the break script and the drop check are shared with PaperConsoleTest.
 */
package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The console run as a player runs it: woven by Mixin, so the mod's save hooks take part. */
class ConsoleMixinTest {
    /**
     * Each test gets its own directory, and in.txt, out.txt and the world folder are created in
     * it. It is reused by every run within that test, so later runs see what earlier ones saved.
     */
    @TempDir
    Path dir;

    /** Runs the woven console in its own process with the given input; returns what it printed. */
    private String console(String input) throws Exception {
        // Passes no flags, so this is the plain start, not the --paper one.
        return console(dir, input);
    }

    /** Runs the console in its own process on {@code dir}/world, with the flags, as a user starts it; returns what it printed. */
    static String console(Path dir, String input, String... flags) throws Exception {
        // The whole script is written to a file and redirected as the child's standard input, so
        // its lines are read in order as one typed session.
        Path in = Files.writeString(dir.resolve("in.txt"), input);
        Path out = dir.resolve("out.txt");
        // Uses the running JVM's java binary and class path, so the child loads the same classes
        // as the test and starts at ConsoleHost's main method.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ConsoleHost.class.getName()));
        // Flags such as --paper go before the world path, which is always the last argument.
        command.addAll(List.of(flags));
        command.add(dir.resolve("world").toString());
        // Standard error is merged into out.txt, so any stack trace ends up in the printed text
        // that the assertion messages show.
        Process process = new ProcessBuilder(command).redirectInput(in.toFile()).redirectOutput(out.toFile()).redirectErrorStream(true).start();
        // The child is killed after 60 seconds, so the second waitFor below returns instead of
        // hanging. Two runs of at most 60 seconds each still fit within the tests' 150-second
        // @Timeout.
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        String printed = Files.readString(out);
        // A non-zero exit code fails the test and shows everything the child printed.
        assertEquals(0, process.waitFor(), printed);
        return printed;
    }

    /** The world folder, with crash-safe saves on. */
    private Path crashSafeWorld() throws Exception {
        // The config sits under the world's serverconfig folder, so it has to be written before
        // the first console call starts a server on that world.
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/emma_endinv-server.json"), "{\"crash_safe_saves\": true}");
        return world;
    }

    @Test
    @Timeout(150)
    void theWovenSaveHookKeepsADepositAcrossARestart() throws Exception {
        Path world = crashSafeWorld();
        // The first run gives ten stone, picks the stack up at slot 72 and puts it down on storage
        // slot 0, then quits.
        console("/give stone 10\n/workshop\nslot 72\nslot 0\nquit\n");

        String restarted = console("/workshop\nquit\n");
        // After the restart the stone must show as stored in slot 0 and not be back at slot 72, so
        // the deposit was neither lost nor returned.
        assertTrue(restarted.contains("slot 0: 10 Stone [Stored: 10]"), restarted);
        assertFalse(restarted.contains("slot 72: 10 Stone"), restarted);
        // listFiles returns null if playerdata does not exist, which would end the test with an
        // exception rather than a failed assertion.
        File[] players = world.resolve("playerdata").toFile().listFiles((folder, name) -> name.endsWith(".dat"));
        assertEquals(1, players.length);
        CompoundTag player = NbtIo.readCompressed(players[0].toPath(), NbtAccounter.unlimitedHeap());
        // The player NBT must carry the emma_endinv_settled_gen entry at its top level; the Paper
        // test looks for it under BukkitValues instead.
        assertTrue(player.contains("emma_endinv_settled_gen"), player.toString());
    }

    /**
     * The same script and check are reused by PaperConsoleTest, where the menu's inventory slots
     * start at 81 instead of 72.
     */
    @Test
    @Timeout(150)
    void theDropsOfEntitiesAPlayerBreaksGoStraightToThePlayer() throws Exception {
        assertDropsReachedThePlayer(console(BREAK_BOTH), 72);
    }

    /** An armor stand holding a diamond and an item frame showing an emerald, both broken, then the Workshop opened. */
    static final String BREAK_BOTH = "/summon armor_stand 2 64 2 diamond\n/summon item_frame 3 64 3 emerald\nattack armor_stand\n"
            + "attack item_frame\nattack item_frame\n/workshop\nquit\n";

    /** Nothing was dropped into the world, and the four drops are in the inventory slots of the open menu from {@code first}. */
    static void assertDropsReachedThePlayer(String run, int first) {
        assertFalse(run.contains("[world]"), "nothing is left lying in the world: " + run);
        List<String> drops = List.of("Armor Stand", "Diamond", "Emerald", "Item Frame");
        // Checks one of each drop, in alphabetical order, in consecutive slots. With first = 72
        // that is Armor Stand at 72, Diamond at 73, Emerald at 74 and Item Frame at 75.
        for (int i = 0; i < drops.size(); i++) assertTrue(run.contains("slot " + (first + i) + ": 1 " + drops.get(i)), run);
    }

    @Test
    @Timeout(150)
    void aRecipeBookPlacementFromStorageIsSettledAcrossARestart() throws Exception {
        crashSafeWorld();
        // Both stacks are shift-clicked into storage, then the oak planks recipe is placed with
        // max and one tick runs before quit.
        String placed = console("/give crafting_table\n/give oak_log 5\n/workshop\nslot 72 0 shift\nslot 73 0 shift\n"
                + "place minecraft:oak_planks max\ntick\nquit\n");
        assertTrue(placed.contains("slot 81: 5 Oak Log"), placed);
        // The config file is still in place, so the second run starts with crash_safe_saves on as
        // well.
        String restarted = console("/workshop\nquit\n");
        assertTrue(restarted.contains("slot 1: 1 Oak Log [Stored: 0]") && restarted.contains("slot 72: 5 Oak Log"),
                "the grid came back to the player once, and storage did not get the logs back: " + restarted);
    }

    @Test
    @Timeout(150)
    void thePlayersSwitchesAreKeptForAJoinBeforeTheFirstTick() throws Exception {
        // The first run stores 30 cobblestone, keeps 2 in hand, sets a stock target of 50, turns
        // alerts off and refill on.
        console("/give cobblestone 30\n/workshop\nslot 72 0 shift\nclose\n/give cobblestone 2\n/workshop target set 50\n"
                + "/workshop alerts off\n/workshop refill on\nquit\n");
        // The first line of the second run is a tick, so the switches have to be loaded at join
        // rather than on a later tick.
        String restarted = console("tick\nuse\nuse\ntick 40\nquit\n");
        assertFalse(restarted.contains("Below stock target"), "alerts stay off: " + restarted);
        assertTrue(restarted.contains("slot 36: 30 Cobblestone"), "refill stays on: " + restarted);
    }

    /** Ten stone stored, then a crafting table at 1 2 3. */
    private static final String STONE_AND_TABLE = "/give stone 10\n/workshop\nslot 72\nslot 0\nclose\n/setblock 1 2 3 crafting_table\n";

    @Test
    @Timeout(150)
    void aCraftingTableShowsTheStoragePanelBesideItsRecipeBook() throws Exception {
        // Splitting on the [Dev screen] marker leaves the text before the first dump in
        // screens[0], and the three dumps in screens[1] to screens[3].
        String[] screens = console(STONE_AND_TABLE + "use 1 2 3\ntick\nscreen\nclick 240 135\nscreen\nclick 317 135\nscreen\nquit\n")
                .split("\\[Dev screen\\] ");
        // Before any click, Stone is drawn at 40,54 with its count x10 at the same spot.
        assertTrue(screens[1].contains("40,54 [Stone]\n  40,54 x10"), screens[1]);
        // After the click at 240,135 a Torch entry is drawn and Stone has moved from x 40 to 44.
        assertTrue(screens[2].contains("[Torch]") && screens[2].contains("44,54 [Stone]"), "the open book moves the panel: " + screens[2]);
        // The click at 317,135 puts the panel back: Stone is again at 40,54 and no Torch is drawn.
        assertTrue(screens[3].contains("40,54 [Stone]") && !screens[3].contains("[Torch]"), screens[3]);
    }

    @Test
    @Timeout(150)
    void storedItemsGoIntoTheGridOnlyWithTheWithdrawRight() throws Exception {
        // Dev puts the dirt on grid slot 1 and then clicks the panel's Stone entry, which swaps
        // them. Next, a shift-click on the panel entry now holding the dirt moves it to grid slot
        // 2. Last, Dev grants Alex only view and deposit and lists the storages.
        String swapped = console(STONE_AND_TABLE + "/give dirt 3\nuse 1 2 3\nslot 37\nslot 1\nclick 45 56\nclick 265 120\ntick\nscreen\n"
                + "click 45 56 0 shift\ntick\nclose\n"
                + "as Alex screen\n/workshop permissions member Alex view,deposit\nmanage list\nquit\n");
        assertTrue(swapped.contains("[Dev menu] slot 1: 10 Stone"), swapped);
        String screen = swapped.substring(swapped.indexOf("[Dev screen]"));
        assertTrue(screen.contains("40,54 [Dirt]\n  40,54 x3") && !screen.contains("58,54 [Stone]"), "the dirt was stored and the stone left: " + screen);
        assertTrue(swapped.contains("[Dev menu] slot 2: 3 Dirt"), "a shift-click moves the stored dirt on into the grid: " + swapped);

        // Keeps only the run of hex digits and dashes that follows id= in the printed
        // EndInvSummary; that run is the storage id.
        String id = swapped.replaceAll("(?s).*EndInvSummary\\[id=([-0-9a-f]+).*", "$1");
        // The second run stores the stone again, has Alex select Dev's storage by that id, and
        // repeats the same two panel clicks at a new table.
        String refused = console("/workshop\nslot 72\nslot 0\nclose\nas Alex manage select " + id + "\n/setblock 1 2 3 crafting_table\nas Alex use 1 2 3\n"
                + "as Alex click 45 56\nas Alex click 265 120\ntick\nas Alex screen\nquit\n");
        // Without the withdraw right nothing may land on Alex's grid slot 1, and all ten stone
        // stay in the panel.
        assertFalse(refused.contains("[Alex menu] slot 1:"), refused);
        assertTrue(refused.contains("40,54 [Stone]\n  40,54 x10"), "the stored stone stays: " + refused);
    }

    @Test
    @Timeout(150)
    void closingTheCraftingTableDropsItsAttachment() throws Exception {
        String run = console(STONE_AND_TABLE + "use 1 2 3\nmanage list\nclose\ntick\nsend emma_endinv:attach_page 02\ntick\nmanage list\nquit\n");
        // The first payload print, made while the table is open, ends up in lists[1]. The one made
        // after it closes and the attach_page payload is sent ends up in lists[2].
        String[] lists = run.split("EndInvListPayload");
        assertTrue(lists[1].contains("users=[Dev]"), "the open table's page is Dev's storage: " + lists[1]);
        assertTrue(lists[2].contains("users=[]"), "the closed table's id attaches nothing: " + lists[2]);
    }

    @Test
    @Timeout(150)
    void theBookPageShowsThePickedRecipeWithWhatThePlayerHas() throws Exception {
        // Here world is the serverconfig directory, so the JSON lands in world/serverconfig, while
        // options.txt below goes in the world folder itself.
        Path world = Files.createDirectories(dir.resolve("world").resolve("serverconfig"));
        Files.writeString(world.resolve("emma_endinv-server.json"), "{\"workshop_theme\": \"emma_endinv:arcane\"}");
        // A GUI scale of 1 leaves the arcane layout room for the page beside the book.
        Files.writeString(dir.resolve("world").resolve("options.txt"), "guiScale:1\n");
        String run = console("/give crafting_table\n/give oak_log 3\n/workshop\nslot 72 0 shift\nslot 73 0 shift\ntick\n"
                + "click 665 45\nscreen\nclick 77 315\nscreen\nquit\n");
        String[] screens = run.split("\\[Dev screen\\] ");
        // The Oak Planks entry at 74,312 is what the next click at 77,315 hits, three pixels right
        // of and below its corner.
        assertTrue(screens[1].contains("Pick a recipe in") && screens[1].contains("74,312 [Oak Planks]"), "the open book at BOOK_X and its empty page beside it: " + screens[1]);
        // 3/1 next to Oak Log means three logs are available against the one the recipe needs.
        assertTrue(screens[2].contains("217,289 Oak Planks") && screens[2].contains("197,333 3/1 \n  221,333 Oak Log"),
                "the page shows the planks and the stored log against the one needed: " + screens[2]);
    }

    @Test
    @Timeout(150)
    void theFurnaceStationDrawsItsFireAndAnArrowThatGrowsAsTheIronCooks() throws Exception {
        // The book opened with the station filled lays the screen out again; the slots, fire and arrow stay at the station.
        String[] screens = console("/give furnace\n/give raw_iron\n/give coal\n/workshop\nslot 72 0 shift\nbutton 1\nslot 73\nslot 91\nslot 74\nslot 92\n"
                + "click 125 270\ntick 50\nscreen\ntick 100\nscreen\ntick 100\nscreen\nquit\n").replaceAll("<emma_endinv:dynamic/[a-z_0-9]+>", "<texture>")
                .split("\\[Dev screen\\] ");
        // Dynamic texture names are replaced by <texture> so that only position and size are
        // matched. At the first dump the fire is a full 14x14 and the arrow is 6 wide. At the
        // second dump it is 18 wide, so the arrow grows by 12 pixels per 100 ticks. The fire's
        // bottom edge stays at 85 (71+14, 72+13, 73+12) while it shrinks from the top.
        assertTrue(screens[1].contains("441,52 [Raw Iron]") && screens[1].contains("441,71 <texture> 14x14") && screens[1].contains("464,69 <texture> 6x16"),
                "the whole fire under the input and a quarter of the arrow: " + screens[1]);
        assertTrue(screens[2].contains("441,72 <texture> 14x13") && screens[2].contains("464,69 <texture> 18x16"), screens[2]);
        assertTrue(screens[3].contains("501,70 [Iron Ingot]") && screens[3].contains("441,73 <texture> 14x12") && !screens[3].contains("464,69 <texture>"),
                "cooked: the fire burns on, the arrow is gone: " + screens[3]);
    }
}
