/*
 * Boots a console host on an empty temporary world and checks, in one pass, that exactly one
 * entrypoint is found and started with the server. It also checks that the Workshop data and the
 * workshop command exist once the server is up. Console input is then exercised: a valid give
 * fills the default player's inventory, while an unknown item, a non-numeric count and an
 * unreadable line each print a message and do not stop the console. The host is quit at the end.
 */
package com.solvalio.endinv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.platform.ILoaderProvider;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.ConsoleHost;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path world;

    @Test
    void entrypointFromModJsonStartsWithTheServer() throws Exception {
        ConsoleHost host = new ConsoleHost(world);
        List<String> out = new ArrayList<>();
        // Output lines are collected in order, and the indices checked below rely on one line per
        // command: 1 is the unknown item, 2 is the bad count "five", and 3 is the unreadable
        // manage line.
        host.server().setOutput(out::add);

        assertEquals(1, host.entrypoints().size());
        assertInstanceOf(EndInvFabric.class, host.entrypoints().getFirst());
        assertTrue(ServerLevelEndInv.levelEndInvData != null, "the Workshop data is loaded at server start");
        assertTrue(host.server().getCommands().getDispatcher().getRoots().stream().anyMatch(r -> r.getName().equals("workshop")));

        host.run("/give cobblestone 5");
        // The count is read from the player named Dev, who receives console commands that are not
        // prefixed with another player's name.
        assertEquals(5, host.server().getPlayerList().getPlayerByName("Dev").getInventory().countItem(Items.COBBLESTONE));
        host.run("/give no_such_item");
        host.run("/give cobblestone five");
        assertTrue(out.get(1).contains("Unknown item 'no_such_item'"), out.toString());
        assertTrue(out.get(2).contains("(failure)"), out.toString());
        // A true result means the console keeps running after a line it cannot parse, and the UUID
        // parser's message is passed through to the output.
        assertTrue(host.run("manage select nonsense"), "a line the console cannot read does not end it");
        assertTrue(out.get(3).contains("Cannot read 'manage select nonsense': Invalid UUID string"), out.toString());
        // Both sides must hold: the mod's own id is reported loaded, and an id the host never
        // found is not.
        assertTrue(ILoaderProvider.get().isModLoaded(AbstractModInitializer.MOD_ID) && !ILoaderProvider.get().isModLoaded("jei"),
                "the loader answers from the mods it found");
        host.run("quit");
    }
}
