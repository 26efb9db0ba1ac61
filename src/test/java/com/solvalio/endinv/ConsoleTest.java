package com.solvalio.endinv;

import com.solvalio.endinv.util.ItemKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A console host on a fresh world for each test, and what its lines print. */
public abstract class ConsoleTest {
    @TempDir
    protected Path world;
    protected ConsoleHost host;
    protected final List<String> out = new ArrayList<>();

    /** Starts the host on the world; again after a quit, as a restart. */
    @BeforeEach
    protected void start() throws Exception {
        host = new ConsoleHost(world);
        host.server().setOutput(out::add);
    }

    @AfterEach
    void stop() {
        if (ServerLevelEndInv.levelEndInvData != null) host.run("quit");
    }

    protected ServerPlayer player(String name) {
        return host.server().getPlayerList().getPlayerByName(name);
    }

    protected ServerPlayer dev() {
        return player("Dev");
    }

    /** The player's current storage. */
    protected EndlessInventory own(String name) {
        return ServerLevelEndInv.getEndInvForPlayer(player(name)).orElseThrow();
    }

    protected EndlessInventory own() {
        return own("Dev");
    }

    protected static int count(EndlessInventory inv, Item item) {
        return inv.count(ItemKey.asKey(new ItemStack(item)));
    }

    /** The console line that clicks the middle of the first thing drawn as this text. */
    protected static String clickOn(String screen, String text, String... flags) {
        String line = screen.lines().filter(l -> l.startsWith("  ") && l.substring(2).split(" ", 2).length == 2 && l.substring(2).split(" ", 2)[1].equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn: " + screen));
        String[] at = line.substring(2).split(" ")[0].split(",");
        return "click " + (Integer.parseInt(at[0]) + 8) + " " + (Integer.parseInt(at[1]) + 8) + (flags.length > 0 ? " 0 " + flags[0] : "");
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        out.clear();
        for (String line : lines) host.run(line);
        return String.join("\n", out);
    }
}
