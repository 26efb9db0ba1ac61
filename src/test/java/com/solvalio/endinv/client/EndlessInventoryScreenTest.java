/*
 * Drives the Workshop screen drawn for Dev's client by reading its rendered text and clicking
 * labels found in that text. One test covers the storage page with counts and stations, search
 * narrowing, click withdrawal and shift-click storing. Another covers the recipe book opening left
 * of the panel while stored items stay clickable, and a third covers station buttons switching
 * only to stations held in storage. The last test covers how the server and client config files
 * decide the theme across restarts.
 */
package com.solvalio.endinv.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.endinv.ConsoleTest;
import com.solvalio.endinv.client.gui.EndlessInventoryScreen;
import com.solvalio.endinv.client.gui.workshop.ThemeRegistry;
import com.solvalio.endinv.menu.EndlessInventoryMenu;
import com.solvalio.endinv.menu.Station;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The Workshop screen of a player given the mod's client, through the console's client. */
class EndlessInventoryScreenTest extends ConsoleTest {
    @Test
    void theScreenShowsTheStorageFiltersItAndWithdrawsAndStores() {
        // Slots 72 and 74 are shift-clicked into storage. The later checks show these are the
        // diamonds and the crafting table, while the 20 stone stay in the inventory for the
        // shift-click store at the end.
        run("/give diamond 5", "/give stone 20", "/give crafting_table", "/workshop", "slot 72 0 shift", "slot 74 0 shift");
        String shown = run("screen");
        assertTrue(shown.contains("[Dev screen] EndlessInventoryScreen \"Dimensional Workshop 2\""), shown);
        assertTrue(shown.contains("[Diamond]") && shown.contains(" x5") && shown.contains("[Crafting Table]") && shown.contains("Brewing Stand")
                && shown.contains("[Search items by name or id]"), "the page with counts, the stations and the search box: " + shown);
        // The search box must be clicked first to take the typed text, and "dia" keeps Diamond but
        // hides Crafting Table.
        run(clickOn(shown, "[Search items by name or id]"), "type dia");
        String narrowed = run("screen");
        assertTrue(narrowed.contains("[Diamond]") && !narrowed.contains("[Crafting Table]"), narrowed);
        run(clickOn(narrowed, "[Diamond]"));
        // One plain click on the filtered Diamond entry takes all 5 out of storage.
        assertEquals(0, count(own(), Items.DIAMOND), "a click withdraws the stored stack");
        assertEquals(5, dev().getInventory().countItem(Items.DIAMOND));
        // The tick lets the screen redraw after the withdrawal, so the click coordinates for the
        // inventory Stone come from the current layout.
        run(clickOn(run("tick", "screen"), "[Stone]", "shift"));
        assertEquals(20, count(own(), Items.STONE), "a shift-click stores an inventory stack");
    }

    @Test
    void theOpenRecipeBookSitsLeftOfThePanelAndTheStoredItemsStayClickable() {
        run("/give stone 5", "/workshop", "slot 72 0 shift", "tick");
        String shown = run(clickOn(run("screen"), "Recipe book"), "screen");
        // The panel's left x is read from the open screen's own layout, so the bound does not
        // depend on a fixed number.
        int panel = ((EndlessInventoryScreen) dev().connection.client.gui.screen()).workshopLayout().panel().x();
        // Each match captures the x of a drawn recipe entry taken as 16 wide, so x + 16 must not
        // pass the panel's left edge. For example, a panel at 146 allows entries up to x 130.
        Matcher recipe = Pattern.compile(" (\\d+),\\d+ \\[(Stick|Oak Planks|Torch|Chest)]").matcher(shown);
        int recipes = 0;
        for (; recipe.find(); recipes++) assertTrue(Integer.parseInt(recipe.group(1)) + 16 <= panel, "a recipe inside the panel at " + panel + ": " + shown);
        // Exactly four known recipe outputs must be found, so the loop above really checked
        // entries.
        assertEquals(4, recipes, shown);
        run(clickOn(shown, "[Stone]"));
        assertEquals(0, count(own(), Items.STONE), "the stored stone is withdrawn");
    }

    @Test
    void theStationButtonsSwitchToUnlockedStationsOnly() {
        run("/workshop");
        // Putting the items straight into storage unlocks the Furnace and Crafting Table stations,
        // and the tick lets the screen show them before it is read. The Smoker stays locked.
        own().addItem(new ItemStack(Items.CRAFTING_TABLE));
        own().addItem(new ItemStack(Items.FURNACE));
        run("tick");
        String shown = run("screen");
        EndlessInventoryMenu menu = (EndlessInventoryMenu) dev().containerMenu;
        run(clickOn(shown, "Furnace"));
        assertEquals(Station.FURNACE, menu.getActiveStation());
        // The Smoker label is looked up in the same text, and with no smoker stored the active
        // station stays Furnace.
        run(clickOn(shown, "Smoker"));
        assertEquals(Station.FURNACE, menu.getActiveStation(), "a locked station is not shown");
        run(clickOn(shown, "Crafting Table"));
        assertEquals(Station.CRAFTING, menu.getActiveStation());
    }

    @Test
    void theServersThemeIsUsedUnlessThePlayersChoiceMayOverrideIt() throws Exception {
        // The host is quit before the files are written, so start() reads the new server and
        // client configs on boot.
        Path server = world.resolve("serverconfig/emma_endinv-server.json");
        host.run("quit");
        Files.writeString(server, "{\"workshop_theme\": \"emma_endinv:arcane\"}");
        Files.createDirectories(world.resolve("config"));
        // The client file names "void" without a namespace, yet the current theme reads back as
        // emma_endinv:void.
        Files.writeString(world.resolve("config/emma_endinv-client.json"), "{\"workshop_theme\": \"void\"}");
        start();
        run("/workshop");
        assertInstanceOf(EndlessInventoryScreen.class, dev().connection.client.gui.screen());
        assertEquals("emma_endinv:void", ThemeRegistry.current().id(), "the player's choice overrides the server's");
        host.run("quit");
        // With workshop_theme_client_override false, the server's arcane theme wins even though
        // the client file still asks for void.
        Files.writeString(server, "{\"workshop_theme\": \"emma_endinv:arcane\", \"workshop_theme_client_override\": false}");
        start();
        run("");
        assertEquals("emma_endinv:arcane", ThemeRegistry.current().id());
        assertFalse(ThemeRegistry.serverAllowsOverride());
    }
}
